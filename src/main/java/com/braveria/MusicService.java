/*
 * A started service that keeps the media playback notification up to date. It does not drive the
 * player itself. updateMetadata rebuilds the whole notification from the song list, position, mode
 * and player in PlaybackConstants, and every button sends a broadcast that other code handles.
 * Three receivers registered in onCreate feed into it: mode cycling, headphones becoming noisy
 * (which sends a pause), and playback updates (which refresh or tear everything down). From
 * Android O it also holds audio focus, turning focus changes into play or pause broadcasts;
 * onDestroy unregisters the receivers and gives the focus back.
 */
package com.braveria;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class MusicService extends Service {

    /**
     * Set in onCreate so that other code can reach updateMetadata through getInstance; it is null
     * before the service is first created.
     */
    private static MusicService instance;
    private BroadcastReceiver serviceReceiver;
    private BroadcastReceiver noisyAudioReceiver;
    private BroadcastReceiver modeUpdateReceiver;
    /**
     * True when a transient focus loss paused playback while it was playing, so that the next gain
     * resumes it.
     */
    private boolean resumeOnFocusGain;
    /**
     * True when the focus request was answered with a delayed grant.
     */
    private boolean playbackDelayed;
    private boolean playbackNowAuthorized;
    /**
     * Guards the three focus flags, which are written both from the focus listener and from the
     * request result.
     */
    final Object focusLock = new Object();
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;

    @Override
    public IBinder onBind(Intent intent) {

        // Returns null, so the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Posts the notification as soon as the service exists, before any broadcast arrives.
        updateMetadata();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleAudioFocus();
        }

        serviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An UPDATE_PLAYBACK broadcast without a "mode" extra only refreshes the
                // notification. Any broadcast carrying "mode" tears things down: it drops the
                // foreground notification, cancels id 1080 (the id posted below Android O),
                // dismisses the song sheet and finishes the player activity.
                if (!intent.hasExtra("mode")) {
                    updateMetadata();
                } else {
                    stopForeground(true);
                    if (AllSongsBottomSheet.instance != null) {
                        AllSongsBottomSheet.instance.dismiss();
                    }
                    NotificationManagerCompat.from(getApplicationContext()).cancel(1080);
                    if (AudioPlayerActivity.instance != null) {
                        AudioPlayerActivity.instance.finishAndRemoveTask();
                    }
                }
            }
        };

        noisyAudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sent when audio output is about to switch to the speaker, for example when
                // headphones are unplugged, so playback pauses.
                sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED)
                        .putExtra("mode", PlaybackConstants.PAUSE)
                );
            }
        };

        modeUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cycles the mode 0 → 1 → 2 → 0; for example, (2 + 1) % 3 gives 0. The
                // notification is refreshed afterwards so the mode icon matches.
                PlaybackConstants.setMode(
                        (PlaybackConstants.getMode() + 1) % 3
                );
                updateMetadata();
            }
        };

        registerReceiver(modeUpdateReceiver, new IntentFilter(PlaybackConstants.ACTION_UPDATE_MODE));
        registerReceiver(noisyAudioReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        registerReceiver(serviceReceiver, new IntentFilter(PlaybackConstants.UPDATE_PLAYBACK));
    }

    public void updateMetadata() {
        // From Android S every PendingIntent must state its mutability. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing PendingIntent with the same request code.
        int intentPIFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "media");
            builder.setSmallIcon(R.drawable.defaultimage);
            builder.setColor(Color.parseColor("#ff8800"));

            new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(PlaybackConstants.getMediaSession().getSessionToken())
                    .setShowCancelButton(true);

            // These are indexes into the order of the addAction calls below. With several songs in
            // the middle of the list, the actions are Mode 0, Previous 1, Play/Pause 2, Next 3,
            // Cancel 4, so 1, 2, 3 are shown. At position 0 Previous is missing, which shifts Play
            // to 1 and Next to 2. With a single song there is no Mode, Previous or Next, so Play
            // is 0.
            int[] notificationButtonPositions = new int[]{1, 2, 3};

            if (PlaybackConstants.getPosition() == 0 && PlaybackConstants.getSongDataArrayList().size() == 1) {
                notificationButtonPositions = new int[]{0};
            } else if (PlaybackConstants.getPosition() == 0) {
                notificationButtonPositions = new int[]{1, 2};
            }

            builder.setStyle(
                    new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(notificationButtonPositions)
                            .setMediaSession(PlaybackConstants.getMediaSession().getSessionToken())
            );

            MediaPlayer mediaPlayer = PlaybackConstants.getMediaPlayer();

            // The mode button appears only when there is more than one song; its icon shows
            // repeat-all, repeat-one or shuffle.
            if (PlaybackConstants.getSongDataArrayList().size() > 1) {
                int repeatStyle = R.drawable.ic_baseline_repeat_24;
                int mode = PlaybackConstants.getMode();
                if (mode == PlaybackConstants.MODE_REPEAT) {
                    repeatStyle = R.drawable.ic_baseline_repeat_one_24;
                } else if (mode == PlaybackConstants.MODE_SHUFFLE) {
                    repeatStyle = R.drawable.ic_baseline_shuffle_24;
                }

                // Request codes 0 to 4 are kept distinct because extras do not count toward a
                // PendingIntent's identity; intents sharing an action and a request code would
                // overwrite each other's extras under FLAG_UPDATE_CURRENT.
                builder.addAction(repeatStyle, "Mode", PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        new Intent(PlaybackConstants.ACTION_UPDATE_MODE),
                        intentPIFlag
                ));
            }

            if (PlaybackConstants.getPosition() != 0) {
                builder.addAction(
                        R.drawable.ic_baseline_skip_previous_24,
                        "Previous",
                        PendingIntent.getBroadcast(
                                getApplicationContext(),
                                1,
                                new Intent(
                                        PlaybackConstants.MEDIA_BUTTON_PRESSED
                                ).putExtra("mode", PlaybackConstants.PREVIOUS),
                                intentPIFlag
                        )
                );
            }

            int intentMode = PlaybackConstants.PAUSE;
            int buttonImageResource = R.drawable.ic_baseline_pause_24;
            String buttonImageText = "Pause";

            // If the player activity instance is null or throws, the state falls back to
            // STATE_PLAYING, and the isPlaying check below then decides between Play and Pause.
            int playbackState;
            try {
                playbackState = AudioPlayerActivity.instance.getPlaybackState();
            } catch (Exception e) {
                e.printStackTrace();
                playbackState = PlaybackStateCompat.STATE_PLAYING;
            }

            // -1 marks the buffering case, which gets a placeholder icon and an intent that none
            // of this service's receivers listens for.
            if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                buttonImageResource = R.drawable.ic_baseline_circle_24;
                buttonImageText = "Wait";
                intentMode = -1;
            } else if (!mediaPlayer.isPlaying()) {
                buttonImageResource = R.drawable.ic_baseline_play_arrow_24;
                buttonImageText = "Play";
                intentMode = PlaybackConstants.PLAY;
            }

            if (intentMode == -1) {
                builder.addAction(
                        buttonImageResource,
                        buttonImageText,
                        PendingIntent.getBroadcast(
                                getApplicationContext(),
                                2,
                                new Intent("No Action"),
                                intentPIFlag
                        )
                );
            } else {
                builder.addAction(
                        buttonImageResource,
                        buttonImageText,
                        PendingIntent.getBroadcast(
                                getApplicationContext(),
                                2,
                                new Intent(
                                        PlaybackConstants.MEDIA_BUTTON_PRESSED
                                ).putExtra("mode", intentMode),
                                intentPIFlag
                        )
                );
            }

            // The Next button is hidden on the last song of the list.
            if (PlaybackConstants.getPosition() != PlaybackConstants.getSongDataArrayList().size() - 1) {
                builder.addAction(
                        R.drawable.ic_baseline_skip_next_24,
                        "Next",
                        PendingIntent.getBroadcast(
                                getApplicationContext(),
                                3,
                                new Intent(
                                        PlaybackConstants.MEDIA_BUTTON_PRESSED
                                ).putExtra("mode", PlaybackConstants.NEXT),
                                intentPIFlag
                        )
                );
            }

            builder.addAction(
                    R.drawable.ic_baseline_clear_24,
                    "Cancel",
                    PendingIntent.getBroadcast(
                            getApplicationContext(),
                            4,
                            new Intent(
                                    PlaybackConstants.MEDIA_BUTTON_PRESSED
                            ).putExtra("mode", PlaybackConstants.STOP),
                            intentPIFlag
                    )
            );

            // If the position is out of range for the song list, this throws and the outer catch
            // drops the foreground notification.
            builder.setContentTitle(PlaybackConstants.getSongDataArrayList().get(PlaybackConstants.getPosition()).getName());
            builder.setContentText("Ram Ram ji");

            // Tapping the notification body opens the player with a flag telling it how it was
            // opened. It shares request code 4 with Cancel, but activity and broadcast
            // PendingIntents are distinct types, so they do not collide.
            builder.setContentIntent(
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            4,
                            new Intent(
                                    getApplicationContext(),
                                    AudioPlayerActivity.class
                            ).putExtra("opened_by_notification", true),
                            intentPIFlag
                    )
            );
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    getResources(), R.drawable.defaultimage
            ));

            // On Android O and later the notification keeps the service in the foreground. Earlier
            // versions post it as an ongoing notification with the same id 1080, which the
            // teardown branch cancels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(1080, builder.build());
            } else {
                builder.setOngoing(true);
                NotificationManagerCompat.from(getApplicationContext()).notify(
                        1080, builder.build());
            }
        } catch (Exception exception) {
            // Any failure while building removes the foreground notification instead of crashing
            // the service. The inner try exists because stopForeground can itself throw.
            try {
                stopForeground(true);
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
    }

    public static MusicService getInstance() {
        return instance;
    }

    /**
     * Requests full, long-lasting audio focus through AudioFocusRequest, which needs API 26. The
     * listener runs on a Handler bound to the creating thread's looper. Every focus change becomes
     * a play or pause broadcast followed by a notification refresh.
     */
    private void handleAudioFocus() {
        Handler focusHandler = new Handler();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();

        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        // Resumes only if an earlier request was delayed or a transient loss
                        // paused playback that was running.
                        if (playbackDelayed || resumeOnFocusGain) {
                            synchronized(focusLock) {
                                playbackDelayed = false;
                                resumeOnFocusGain = false;
                            }
                            sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED)
                                    .putExtra("mode", PlaybackConstants.PLAY)
                            );
                        }
                        break;
                    }

                    // A permanent loss clears both flags, so a later gain does not restart
                    // playback on its own.
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        synchronized(focusLock) {
                            resumeOnFocusGain = false;
                            playbackDelayed = false;
                        }

                        sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED)
                                .putExtra("mode", PlaybackConstants.PAUSE)
                        );
                        break;
                    }

                    // Ducking is handled like other transient losses: playback pauses rather than
                    // playing quieter, and resumes on gain if it was playing.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        synchronized(focusLock) {
                            try {
                                // If the player lookup throws, resumeOnFocusGain keeps its
                                // previous value.
                                resumeOnFocusGain = PlaybackConstants
                                        .getMediaPlayer().isPlaying();
                            } catch (Exception ignored) {
                                // ignore
                            }
                            playbackDelayed = false;
                        }
                        sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED)
                                .putExtra("mode", PlaybackConstants.PAUSE)
                        );
                        break;
                    }
                }

                // Runs after every focus change, including ones the switch does not handle.
                updateMetadata();
            }
        };

        // Kept so that onDestroy can abandon it.
        focusRequest = new AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener(afChangeListener, focusHandler)
                .build();

        int res = audioManager.requestAudioFocus(focusRequest);
        // The flags are written under the same lock the listener uses.
        synchronized(focusLock) {
            if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                playbackNowAuthorized = false;
            } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playbackNowAuthorized = true;
            } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                playbackDelayed = true;
                playbackNowAuthorized = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the three registrations made in onCreate.
        unregisterReceiver(modeUpdateReceiver);
        unregisterReceiver(serviceReceiver);
        unregisterReceiver(noisyAudioReceiver);
        // Focus is held only from Android O, where handleAudioFocus requested it.
        if (focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        }
    }
}
