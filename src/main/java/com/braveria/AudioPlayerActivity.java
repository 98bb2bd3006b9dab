/*
 * Plays the songs of a list held in PlaybackConstants, one at a time, through a MediaPlayer and a
 * MediaSessionCompat that are kept in PlaybackConstants so the notification, MusicService and this
 * screen all act on the same objects. Opened from the notification, onCreate reattaches to the
 * existing player and session; otherwise it releases any old ones, builds a session whose
 * callbacks drive playback, starts MusicService and prepares the song at the shared position.
 * prepareSong picks a local copy or the remote link and prepares asynchronously, and its listeners
 * start playback, move on at the end of a song and track buffering. countTime reposts itself to
 * keep the seek bar, time labels and buttons in step, while updateMetadata publishes title,
 * duration, state and allowed actions to the session and broadcasts UPDATE_PLAYBACK. Stop requests
 * from the buttons, the session and failures are sent as a MEDIA_BUTTON_PRESSED broadcast with
 * mode STOP to one shared receiver, which releases everything.
 */
package com.braveria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AudioPlayerActivity extends AppCompatActivity {
  /**
   * Ids of the session custom actions; each string serves as both the action id and its name when
   * built in updateMetadata, and is matched again in onCustomAction.
   */
  private static final String CLOSE_CUSTOM_ACTION = "close";
  private static final String SHUFFLE_CUSTOM_ACTION = "shuffle";
  private BroadcastReceiver stopReceiver, pauseReceiver, playReceiver, previousReceiver, nextReceiver;
  private MediaPlayer mediaPlayer;
  /**
   * Holds a PlaybackStateCompat STATE_* value that updateMetadata publishes; while it is
   * STATE_BUFFERING the session's onPlay and onPause do nothing.
   */
  private int playbackState;
  private long total;
  /**
   * Name and link of the current song, reloaded from the list on each song change; name also
   * builds the local file path and is the metadata title.
   */
  private String name, link;
  private MediaSessionCompat mediaSession;
  private SeekBar seekBar;
  /** The media receiver that this activity registered, if it did; it goes with this activity. */
  private BroadcastReceiver ownMediaReceiver;
  /**
   * Built with the thread's own looper while the activity is constructed, so countTime runs on the
   * UI thread and may touch views.
   */
  private final Handler handler = new Handler();
  /**
   * Kept in a field so handler.removeCallbacks can find the same instance that was posted.
   */
  private final Runnable countTimeRunnable = new Runnable() {
    @Override
    public void run() {
      countTime();
    }
  };

  /**
   * Codes for changeSong; any value other than NEXT_SONG takes the previous-song branch.
   */
  public static final int PREVIOUS_SONG = 1;
  public static final int NEXT_SONG = 2;
  /**
   * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
   */
  public static AudioPlayerActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    setContentView(R.layout.activity_audio_player);
    setSupportActionBar(findViewById(R.id.myToolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    name = getIntent().getStringExtra("name");
    link = getIntent().getStringExtra("link");
    ((TextView) findViewById(R.id.text_progress)).setText("00:00");
    ((TextView) findViewById(R.id.text_total)).setText("00:00");

    /*
    The audio player activity can be opened by notification hence if the intent has not the extra it means the user has normally opened the activity
     */
    if (PlaybackConstants.getSongDataArrayList() == null || PlaybackConstants.getSongDataArrayList().size() == 1) {
      // With no list or a single song there is nothing to pick from or cycle through, so the list
      // and mode buttons are hidden.
      findViewById(R.id.all_songs).setVisibility(View.GONE);
      findViewById(R.id.shuffle).setVisibility(View.GONE);
    }

    // Opened from the notification: the player and session already exist, so they are taken from
    // PlaybackConstants rather than rebuilt.
    if (getIntent().hasExtra("opened_by_notification")) {
      ArrayList<SongData> songDataArrayList = PlaybackConstants.getSongDataArrayList();

      if (songDataArrayList == null) {
        Toast.makeText(this, "Something's not right", Toast.LENGTH_SHORT).show();
        finishAndRemoveTask();
        return;
      }

      // The shared position indexes the list; get throws if it is outside the list.
      int position = PlaybackConstants.getPosition();
      name = songDataArrayList.get(position).getName();
      link = songDataArrayList.get(position).getLink();
      mediaPlayer = PlaybackConstants.getMediaPlayer();
      mediaSession = PlaybackConstants.getMediaSession();
      PlaybackConstants.setAudioPlayerActivity(this);
      // No new prepare happens in this branch, so the refresh loop is started here instead of from
      // onPrepared.
      countTime();

    } else {

      // The loader replaces the play/pause control until onPrepared swaps them back.
      findViewById(R.id.initial_load).setVisibility(View.VISIBLE);
      findViewById(R.id.play_pause_card).setVisibility(View.INVISIBLE);


      // Any player and session from an earlier open are released before new ones are made, so only
      // one plays at a time.
      if (PlaybackConstants.getMediaPlayer() != null) {
        PlaybackConstants.getMediaPlayer().release();
      }
      if (PlaybackConstants.getMediaSession() != null) {
        PlaybackConstants.getMediaSession().release();
      }

      PlaybackConstants.setMediaSession(null);
      PlaybackConstants.setMediaPlayer(null);
      PlaybackConstants.setAudioPlayerActivity(this);
      // Cleared so the seek bar, togglePlayback and updateMetadata leave the player alone until
      // the new one is prepared.
      PlaybackConstants.prepared = false;
      final ArrayList<SongData> songDataArrayList = PlaybackConstants.getSongDataArrayList();


      if (songDataArrayList == null) {
        Toast.makeText(this, "Something's not right", Toast.LENGTH_SHORT).show();
        finish();
        return;
      }

      SongData songData = songDataArrayList.get(PlaybackConstants.getPosition());

      // Picasso loads the cover asynchronously; without an image the view keeps its layout
      // default.
      if (songData.getImage() != null) {
        ImageView image = findViewById(R.id.image);
        Picasso.get().load(songData.getImage()).into(image);
      }

    }

    /*
    The close
     */
    findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The STOP broadcast reaches the shared media receiver, which releases the player and
        // session and clears the shared references.
        sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED).putExtra("mode", PlaybackConstants.STOP));
        try {

          finishAndRemoveTask();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    /*
    Show all the songs in a bottom sheet
     */
    findViewById(R.id.all_songs).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A one-entry bundle carrying the list's dbName to the bottom sheet.
        Bundle bundle = new Bundle(1);
        bundle.putString("dbName", PlaybackConstants.getDbName());
        AllSongsBottomSheet.newInstance(bundle).show(getSupportFragmentManager(), "All Songs");
      }
    });

    /*
    Cycle between repeating all songs, repeating the current song and shuffling
     */
    findViewById(R.id.shuffle).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // (mode + 1) % 3 keeps the mode in 0..2 and cycles it; for example 2 becomes (2 + 1) % 3 =
        // 0.
        PlaybackConstants.setMode((PlaybackConstants.getMode() + 1) % 3);

        // Republishing makes the session's mode custom action pick up the icon for the new mode.
        updateMetadata();

        switch (PlaybackConstants.getMode()) {
          case PlaybackConstants.MODE_NONE:
            Toast.makeText(AudioPlayerActivity.this, "Repeating all songs", Toast.LENGTH_SHORT).show();
            break;
          case PlaybackConstants.MODE_REPEAT:
            Toast.makeText(AudioPlayerActivity.this, "Repeating current song", Toast.LENGTH_SHORT).show();
            break;
          case PlaybackConstants.MODE_SHUFFLE:
            Toast.makeText(AudioPlayerActivity.this, "Shuffled all songs", Toast.LENGTH_SHORT).show();
            break;
        }
        MusicService.getInstance().updateMetadata();
      }
    });

    findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        changeSong(NEXT_SONG);
      }
    });

    findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        changeSong(PREVIOUS_SONG);
      }
    });

    seekBar = findViewById(R.id.seekbar);

    // Seek bar values are milliseconds, since countTime sets its max to the player's duration.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Before the player is prepared its duration is not usable, so nothing is shown.
        if (!PlaybackConstants.prepared) {
          return;
        }

        // Formats as [h:]mm:ss; for 3725000 ms, 3725 s is at least 3600 so "1:" is added leaving
        // 125 s, then "02:" and "05" give "1:02:05", while 245 s gives "04:05".
        int totalMillis = mediaPlayer.getDuration();
        int totalSeconds = totalMillis / 1000;
        String totalString = "";

        if (totalSeconds >= 3600) {
          totalString += (totalSeconds / 3600) + ":";
          totalSeconds %= 3600;
        }
        if (totalSeconds / 60 < 10) {
          totalString += "0";
        }
        totalString += (totalSeconds / 60) + ":";
        totalSeconds %= 60;
        if (totalSeconds < 10) {
          totalString += "0";
        }
        totalString += totalSeconds;

        // The same formatting applied to the seek bar value, which is the playback position in
        // milliseconds.
        totalMillis = progress;
        totalSeconds = totalMillis / 1000;

        String progressString = "";
        if (totalSeconds >= 3600) {
          progressString += (totalSeconds / 3600) + ":";
          totalSeconds %= 3600;
        }
        if (totalSeconds / 60 < 10) {
          progressString += "0";
        }
        progressString += (totalSeconds / 60) + ":";
        totalSeconds %= 60;
        if (totalSeconds < 10) {
          progressString += "0";
        }
        progressString += totalSeconds;

        ((TextView) findViewById(R.id.text_progress)).setText(progressString);
        ((TextView) findViewById(R.id.text_total)).setText(totalString);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        if (!PlaybackConstants.prepared) {
          return;
        }

        // Pauses while the thumb is dragged so playback does not keep moving it.
        if (mediaPlayer.isPlaying()) {
          togglePlayback(findViewById(R.id.play_pause_card));
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (!PlaybackConstants.prepared) {
          return;
        }

        // Seeks to where the thumb was dropped and then starts the player if it is paused, so
        // letting go always leaves it playing.
        mediaPlayer.seekTo(seekBar.getProgress());
        if (!mediaPlayer.isPlaying()) {
          togglePlayback(findViewById(R.id.play_pause_card));
        }
      }
    });

    ((TextView) findViewById(R.id.name)).setText(name);

    // The receiver is held in PlaybackConstants so it is registered only once, not once per
    // activity. The close branch, or the destroy of the activity that registered it, sets it back
    // to null and unregisters it, so the next open registers a new one.
    if (PlaybackConstants.mediaReceiver == null) {
      // Created only when none exists, so one receiver handles every MEDIA_BUTTON_PRESSED
      // broadcast, whichever screen sends it.
      PlaybackConstants.mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Reread on each broadcast because changeSong and updateSong replace the player held in
          // PlaybackConstants.
          mediaPlayer = PlaybackConstants.getMediaPlayer();

          if (mediaPlayer == null) {
            return;
          }

          // Without a mode extra the value is -1, which falls to default and is ignored.
          switch (intent.getIntExtra("mode", -1)) {
            case PlaybackConstants.PLAY:
              mediaPlayer.start();
              ((ImageView) findViewById(R.id.play_pause_image)).setImageResource(R.drawable.ic_baseline_pause_24);
              // The new state is stored before updateMetadata so the session shows it.
              playbackState = PlaybackStateCompat.STATE_PLAYING;
              updateMetadata();
              break;
            case PlaybackConstants.PAUSE:
              mediaPlayer.pause();
              ((ImageView) findViewById(R.id.play_pause_image)).setImageResource(R.drawable.ic_baseline_play_arrow_24);
              playbackState = PlaybackStateCompat.STATE_PAUSED;
              updateMetadata();
              break;
            case PlaybackConstants.PREVIOUS:
              changeSong(PREVIOUS_SONG);
              break;
            case PlaybackConstants.NEXT:
              changeSong(NEXT_SONG);
              break;
            // Releases the player, then deactivates and releases the session; the try catches the
            // case where the session reference is already null.
            case PlaybackConstants.STOP:
              mediaPlayer.release();
              try {

                PlaybackConstants.getMediaSession().setActive(false);
                PlaybackConstants.getMediaSession().release();
              } catch (Exception e) {
                e.printStackTrace();
              }

              // Clearing the shared references, the receiver among them, lets the next open build
              // a fresh player and session and register a new receiver.
              PlaybackConstants.setMediaPlayer(null);
              PlaybackConstants.mediaReceiver = null;
              PlaybackConstants.setMediaSession(null);
              // Tells other listeners that playback has stopped; from_audio_player marks where the
              // stop came from.
              sendBroadcast(new Intent(PlaybackConstants.UPDATE_PLAYBACK).putExtra("mode", PlaybackConstants.STOP).putExtra("from_audio_player", true));

              try {
                // Finishes the activity stored in PlaybackConstants, which is the one that last
                // registered itself there, not necessarily the one that built this receiver.
                PlaybackConstants.getAudioPlayerActivity().finishAndRemoveTask();
              } catch (Exception e) {
                e.printStackTrace();
              }

              try {
                // The receiver unregisters itself; onDestroy may try again and catch the resulting
                // exception.
                unregisterReceiver(this);
              } catch (Exception ee) {
                ee.printStackTrace();
              }
              break;
            default:
              break;
          }
        }
      };

      // ownMediaReceiver records that this instance registered it, so only this instance
      // unregisters it in onDestroy.
      registerReceiver(PlaybackConstants.mediaReceiver, new IntentFilter(PlaybackConstants.MEDIA_BUTTON_PRESSED));
      ownMediaReceiver = PlaybackConstants.mediaReceiver;
    }

    // When opened from the notification the existing session and player are kept, so setup stops
    // here.
    if (getIntent().hasExtra("opened_by_notification")) {
      return;
    }

    if (PlaybackConstants.getMediaPlayer() != null) {
      mediaPlayer = PlaybackConstants.getMediaPlayer();
      mediaPlayer.release();
      PlaybackConstants.getMediaSession().release();
      PlaybackConstants.setMediaPlayer(null);
      PlaybackConstants.setMediaSession(null);
    }

    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);


    // The flags let the session receive media buttons and transport controls, which arrive through
    // the callback below.
    mediaSession = new MediaSessionCompat(this, "sample");
    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    mediaSession.setActive(true);

    mediaSession.setCallback(new MediaSessionCompat.Callback() {
      @Override
      public void onPlay() {
        // While buffering the player is not yet prepared, and MediaPlayer rejects start or pause
        // in that state.
        if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
          return;
        }

        mediaPlayer.start();
        ((ImageView) findViewById(R.id.play_pause_image)).setImageResource(R.drawable.ic_baseline_pause_24);
        // The state is read back from the player rather than assumed after start.
        playbackState = mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        updateMetadata();
      }

      @Override
      public void onPause() {
        if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
          return;
        }

        mediaPlayer.pause();
        ((ImageView) findViewById(R.id.play_pause_image)).setImageResource(R.drawable.ic_baseline_play_arrow_24);
        playbackState = mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        updateMetadata();
      }

      @Override
      public void onSkipToNext() {
        changeSong(NEXT_SONG);
      }

      @Override
      public void onSkipToPrevious() {
        changeSong(PREVIOUS_SONG);
      }

      @Override
      public void onStop() {
        super.onStop();

        // Stop takes the close path, which releases the player and the session and clears the
        // shared references.
        sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED).putExtra("mode", PlaybackConstants.STOP));
      }

      @Override
      public void onSeekTo(long pos) {
        // The session gives the position as a long in milliseconds; MediaPlayer.seekTo takes an
        // int.
        mediaPlayer.seekTo((int) pos);
        updateMetadata();
      }

      @Override
      public void onCustomAction(String action, Bundle extras) {
        // Actions are matched by their id string; any other id is ignored.
        switch (action) {
          case CLOSE_CUSTOM_ACTION: {
            sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED).putExtra("mode", PlaybackConstants.STOP));
            break;
          }
          case SHUFFLE_CUSTOM_ACTION: {
            // The same cycle as the mode button, but with no toast and no MusicService update.
            PlaybackConstants.setMode((PlaybackConstants.getMode() + 1) % 3);
            updateMetadata();
            break;
          }
        }
      }
    });

    // The session is shared so the receiver and other classes reach it through PlaybackConstants.
    PlaybackConstants.setMediaSession(mediaSession);
    try {
      startService(new Intent(AudioPlayerActivity.this, MusicService.class));
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The new player is shared first, then prepareSong sets its data source and listeners.
    mediaPlayer = new MediaPlayer();
    PlaybackConstants.setMediaPlayer(mediaPlayer);
    prepareSong();

    // The session shows buffering until onPrepared reports playing.
    playbackState = PlaybackStateCompat.STATE_BUFFERING;
    updateMetadata();
  }


  //Change the song 1 = previous, 2 = next
  public void changeSong(int mode) {

    // NEXT wraps with % size: with 5 songs, position 4 becomes 0. PREVIOUS does not wrap: at
    // position 0 it only shows a toast and leaves the song playing.
    ArrayList<SongData> songDataArrayList = PlaybackConstants.getSongDataArrayList();

    int position = PlaybackConstants.getPosition();

    switch (mode) {
      case AudioPlayerActivity.NEXT_SONG: {
        position++;
        // The list must hold at least one song, since % by zero throws ArithmeticException.
        position %= songDataArrayList.size();
        break;
      }
      case AudioPlayerActivity.PREVIOUS_SONG:
      default: {
        if (position == 0) {
          Toast.makeText(this, "You are on the first song", Toast.LENGTH_SHORT).show();
          return;
        }
        position--;
        break;
      }
    }

    PlaybackConstants.setPosition(position);

    SongData songData = songDataArrayList.get(position);
    name = songData.getName();
    link = songData.getLink();

    // The old player is released and a new one made; prepared is cleared so the UI and
    // togglePlayback wait for the new onPrepared.
    mediaPlayer.release();
    mediaPlayer = new MediaPlayer();
    PlaybackConstants.setMediaPlayer(mediaPlayer);
    PlaybackConstants.prepared = false;


    prepareSong();
    updateMetadata();
  }

  public void updateSong() {
    // Plays whatever song the shared position now points to without moving it, unlike changeSong,
    // which computes the new position itself.
    SongData songData = PlaybackConstants.getSongDataArrayList().get(PlaybackConstants.getPosition());

    name = songData.getName();
    link = songData.getLink();

    // The old player is stopped and released before a new one replaces it in PlaybackConstants.
    mediaPlayer.stop();
    mediaPlayer.release();
    mediaPlayer = new MediaPlayer();
    PlaybackConstants.setMediaPlayer(mediaPlayer);
    PlaybackConstants.prepared = false;

    prepareSong();
    updateMetadata();
  }

  private void prepareSong() {
    // A downloaded song is looked for at <external files dir>/<dbName>/<name>.mp3.
    File file = new File(getExternalFilesDir(null), PlaybackConstants.getDbName() + "/" + name + ".mp3");
    String path = getExternalFilesDir(null).getPath() + "/" + PlaybackConstants.getDbName() + "/" + name + ".mp3";
    String finalPath;

    try {
      if (file.exists()) {
        finalPath = path + (name + ".mp3");
      } else {
        finalPath = link.replace("http://", "https://");
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, "Something's not right", Toast.LENGTH_SHORT).show();
      sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED).putExtra("mode", PlaybackConstants.STOP));
      return;
    }

    try {
      if (file.exists()) {
        // A local song is copied to temp.mp3 in the external files dir and played from that copy,
        // so each local song overwrites the same file.
        copy(file, new File(getExternalFilesDir(null), "temp.mp3"));
        finalPath = getExternalFilesDir(null).getPath() + "/temp.mp3";

      }

      mediaPlayer.setDataSource(finalPath);
      // prepareAsync returns at once; the player's events are delivered through this thread's
      // looper, so they are handled only after the listeners below are set.
      mediaPlayer.prepareAsync();

      //Share the media player
      PlaybackConstants.setMediaPlayer(mediaPlayer);
      playbackState = PlaybackStateCompat.STATE_BUFFERING;
      updateMetadata();

    } catch (IOException e) {
      e.printStackTrace();
      Toast.makeText(this, "Something's not right", Toast.LENGTH_SHORT).show();
      sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED).putExtra("mode", PlaybackConstants.STOP));
    }

    try {
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          // Marking the player prepared enables the seek bar, togglePlayback and the duration in
          // the metadata.
          PlaybackConstants.prepared = true;
          PlaybackConstants.setMediaPlayer(mp);
          playbackState = PlaybackStateCompat.STATE_PLAYING;
          findViewById(R.id.play_pause_card).setVisibility(View.VISIBLE);
          findViewById(R.id.initial_load).setVisibility(View.GONE);
          updateMetadata();

          // Metadata is published once before start, with the duration, and once after, with the
          // new position.
          mp.start();


          updateMetadata();

          // Restarts the refresh loop; countTime drops any pending run first, so only one loop
          // runs.
          countTime();
        }
      });

      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          if (PlaybackConstants.getSongDataArrayList() == null) {
            Toast.makeText(AudioPlayerActivity.this, "Something's not right", Toast.LENGTH_SHORT).show();
            sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED).putExtra("mode", PlaybackConstants.STOP));
            return;
          }
          // Repeat mode restarts the same song from position 0.
          if (PlaybackConstants.getMode() == PlaybackConstants.MODE_REPEAT) {
            mp.seekTo(0);
            mp.start();

            updateMetadata();
          } else if (PlaybackConstants.getPosition() == PlaybackConstants.getSongDataArrayList().size() - 1 && PlaybackConstants.getMode() != PlaybackConstants.MODE_NONE) {
            sendBroadcast(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED).putExtra("mode", PlaybackConstants.STOP));
          } else {
            changeSong(NEXT_SONG);
          }
        }
      });

      mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
          switch (what) {
            // While buffering, the loader replaces the play/pause control and STATE_BUFFERING
            // makes the session's play and pause do nothing.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
              try {
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
              } catch (Exception e) {
                e.printStackTrace();
              }

              findViewById(R.id.play_pause_card).setVisibility(View.INVISIBLE);
              findViewById(R.id.initial_load).setVisibility(View.VISIBLE);
              updateMetadata();

              break;
            }


            // When buffering ends or rendering starts, the labels and control come back and the
            // state is taken from whether the player is playing.
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
              findViewById(R.id.text_total).setVisibility(View.VISIBLE);
              findViewById(R.id.text_progress).setVisibility(View.VISIBLE);
              try {
                playbackState = mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
              } catch (Exception e) {
                e.printStackTrace();
              }
              findViewById(R.id.play_pause_card).setVisibility(View.VISIBLE);
              findViewById(R.id.initial_load).setVisibility(View.GONE);
              updateMetadata();

          }

          return false;
        }
      });
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  //Show the seekbar and the progress and count the time
  private void countTime() {
    // countTime reposts itself every 100 ms. The loop stops when an exception reaches the outer
    // catch, which returns before reposting, or when the activity is destroyed.
    try {
      ((TextView) findViewById(R.id.name)).setText(PlaybackConstants.getSongDataArrayList().get(PlaybackConstants.getPosition()).getName());

      // Before the player is prepared the seek bar is zeroed, the time labels are hidden and the
      // loader is shown.
      if (!PlaybackConstants.prepared) {
        seekBar.setProgress(0);
        findViewById(R.id.text_total).setVisibility(View.GONE);
        findViewById(R.id.text_progress).setVisibility(View.GONE);
        findViewById(R.id.play_pause_card).setVisibility(View.INVISIBLE);
        findViewById(R.id.initial_load).setVisibility(View.VISIBLE);
      } else {

        // The inner try keeps a player error from ending the loop: only the time display is
        // skipped, and the buttons are still refreshed and the next run posted.
        try {
          if (!mediaPlayer.isPlaying()) {
            ((ImageView) findViewById(R.id.play_pause_image)).setImageResource(R.drawable.ic_baseline_play_arrow_24);
          } else {
            ((ImageView) findViewById(R.id.play_pause_image)).setImageResource(R.drawable.ic_baseline_pause_24);
          }

          findViewById(R.id.text_total).setVisibility(View.VISIBLE);
          findViewById(R.id.text_progress).setVisibility(View.VISIBLE);

          //Update the seekbar
          seekBar.setMax(mediaPlayer.getDuration());
          // Setting the progress also calls onProgressChanged, which writes the same labels from
          // the seek bar value.
          seekBar.setProgress(mediaPlayer.getCurrentPosition());

          //The text
          int totalMillis = mediaPlayer.getDuration();
          // Formats as [h:]mm:ss; 245000 ms is 245 s, giving "04:05".
          int totalSeconds = totalMillis / 1000;

          String totalString = "";

          if (totalSeconds >= 3600) {
            totalString += (totalSeconds / 3600) + ":";
            totalSeconds %= 3600;
          }
          if (totalSeconds / 60 < 10) {
            totalString += "0";
          }
          totalString += (totalSeconds / 60) + ":";
          totalSeconds %= 60;
          if (totalSeconds < 10) {
            totalString += "0";
          }
          totalString += totalSeconds;

          // The current position in milliseconds, formatted the same way.
          totalMillis = mediaPlayer.getCurrentPosition();
          totalSeconds = totalMillis / 1000;

          String progressString = "";
          if (totalSeconds >= 3600) {
            progressString += (totalSeconds / 3600) + ":";
            totalSeconds %= 3600;
          }
          if (totalSeconds / 60 < 10) {
            progressString += "0";
          }
          progressString += (totalSeconds / 60) + ":";
          totalSeconds %= 60;
          if (totalSeconds < 10) {
            progressString += "0";
          }
          progressString += totalSeconds;

          ((TextView) findViewById(R.id.text_progress)).setText(progressString);
          ((TextView) findViewById(R.id.text_total)).setText(totalString);

        } catch (Exception e) {
          e.printStackTrace();
        }

        int position = PlaybackConstants.getPosition();

        // Previous is hidden at position 0, where changeSong would refuse; next is hidden at the
        // last song unless the mode is MODE_NONE, where next wraps to the first song.
        findViewById(R.id.previous).setVisibility(View.VISIBLE);

        if (PlaybackConstants.getSongDataArrayList().size() > 1) {
          findViewById(R.id.next).setVisibility(View.VISIBLE);
        }

        if (position == 0) {
          findViewById(R.id.previous).setVisibility(View.GONE);
        }
        if (position == PlaybackConstants.getSongDataArrayList().size() - 1 && PlaybackConstants.getMode() != PlaybackConstants.MODE_NONE) {
          findViewById(R.id.next).setVisibility(View.GONE);
        }
        // The mode button shows an icon for the current mode, in the same order as the icons
        // updateMetadata uses.
        switch (PlaybackConstants.getMode()) {
          case PlaybackConstants.MODE_NONE:
            ((ImageView) findViewById(R.id.shuffle)).setImageResource(R.drawable.ic_baseline_repeat_24);
            break;
          case PlaybackConstants.MODE_REPEAT:
            ((ImageView) findViewById(R.id.shuffle)).setImageResource(R.drawable.ic_baseline_repeat_one_24);
            break;
          case PlaybackConstants.MODE_SHUFFLE:
            ((ImageView) findViewById(R.id.shuffle)).setImageResource(R.drawable.ic_baseline_shuffle_24);
            break;
        }
      }

    } catch (Exception e) {
      // For example, a null song list throws on the first line of the try, and the loop ends here
      // without reposting.
      e.printStackTrace();
      return;
    }
    // One loop runs per activity: a pending run is dropped before the next is posted, so a new
    // song's onPrepared does not start a second loop.
    handler.removeCallbacks(countTimeRunnable);
    // 100 ms gives about ten refreshes a second.
    handler.postDelayed(countTimeRunnable, 100);
  }

  //Toggle between play and pause
  public void togglePlayback(View v) {
    // isPlaying is called only as a probe: on a released player it throws IllegalStateException,
    // which ends the toggle with a toast.
    try {
      mediaPlayer.isPlaying();
    } catch (Exception e) {
      Toast.makeText(this, "Something's not right, please try again", Toast.LENGTH_SHORT).show();
      return;
    }

    // Before preparation the player cannot be started or paused, so the tap is ignored.
    if (!PlaybackConstants.prepared) {
      return;
    }

    ImageView imageView = findViewById(R.id.play_pause_image);

    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      imageView.setImageResource(R.drawable.ic_baseline_play_arrow_24);
    } else {
      mediaPlayer.start();
      imageView.setImageResource(R.drawable.ic_baseline_pause_24);
    }
    // The state is read back from the player after the change, then published.
    playbackState = mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
    updateMetadata();
  }

  private void updateMetadata() {
    // Reloads the player from PlaybackConstants; after a stop it is null and nothing is published.
    mediaPlayer = PlaybackConstants.getMediaPlayer();

    if (mediaPlayer == null)
      return;

    MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();

    metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, name);
    // The duration is added only once the player is prepared, since before that it has none.
    if (PlaybackConstants.prepared) {
      metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer.getDuration());
    }
    metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, name);
    metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "Ram Ram Ji");
    metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
      BitmapFactory.decodeResource(getResources(), R.drawable.defaultimage));
    metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Ram Ram Ji");

    mediaSession.setMetadata(metadata.build());

    // Below API 33 a fixed set of actions is offered; from 33 on the actions depend on position
    // and list size, and the mode and close buttons are added as custom actions.
    if (Build.VERSION.SDK_INT < 33) {
      mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
        .setState(playbackState, mediaPlayer.getCurrentPosition(), 1)
        .setActions(PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY |
          PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
          PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP).build()
      );
    } else {
      long actions = PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY |
        PlaybackStateCompat.ACTION_PAUSE;
      // Skip-to-previous is offered only past the first song, matching changeSong's refusal at
      // position 0.
      if (PlaybackConstants.getPosition() > 0) {
        actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
      }
      if (PlaybackConstants.getSongDataArrayList().size() > 1) {
        actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
      }
      // Icons indexed by the mode value, so the mode must be 0, 1 or 2; the order matches the
      // switch in countTime.
      int[] modeResources = {
        R.drawable.ic_baseline_repeat_24,
        R.drawable.ic_baseline_repeat_one_24,
        R.drawable.ic_baseline_shuffle_24
      };
      PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder()
        .setState(playbackState, mediaPlayer.getCurrentPosition(), 1)
        .setActions(actions);
      // The mode button appears only for lists of more than one song; close is always added.
      if (PlaybackConstants.getSongDataArrayList().size() > 1) {
        playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(
          SHUFFLE_CUSTOM_ACTION,
          SHUFFLE_CUSTOM_ACTION,
          modeResources[PlaybackConstants.getMode()]
        ).build());
      }
      playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(
        CLOSE_CUSTOM_ACTION,
        CLOSE_CUSTOM_ACTION,
        R.drawable.ic_baseline_close_24
      ).build());
      mediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    // Broadcast with no extras, so listeners just refresh from the shared state.
    sendBroadcast(new Intent(PlaybackConstants.UPDATE_PLAYBACK));
  }

  private void copy(File src, File dst) throws IOException {
    // Overwrites dst with src through a 1 KB buffer; the finally blocks close the output and then
    // the input even when a read or write throws.
    InputStream in = new FileInputStream(src);
    try {
      OutputStream out = new FileOutputStream(dst);
      try {
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  public void setPlaybackState(int playbackState) {
    // Lets other classes set the state and republish it to the session at once.
    this.playbackState = playbackState;
    updateMetadata();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the static reference so no one reaches the destroyed activity through it.
    instance = null;
    // Stops the refresh loop, which would otherwise keep updating this activity's views after it
    // is gone.
    handler.removeCallbacks(countTimeRunnable);
    // A media receiver that this activity registered works on its views, so it goes with them, and
    // the next open registers its own. The close path may have unregistered it already.
    if (ownMediaReceiver != null) {
      try {
        unregisterReceiver(ownMediaReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Only cleared if it is still this activity's receiver, so one registered by a newer
      // activity is kept.
      if (PlaybackConstants.mediaReceiver == ownMediaReceiver) {
        PlaybackConstants.mediaReceiver = null;
      }
    }
  }

  public int getPlaybackState() {
    return playbackState;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.audio_player_action_bar_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // The up arrow behaves like the back button.
      onBackPressed();
      return true;
    } else if (itemId == R.id.close_audio_player) {
      // The close menu item runs the close button's listener, so both stop playback the same way.
      findViewById(R.id.close).callOnClick();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
