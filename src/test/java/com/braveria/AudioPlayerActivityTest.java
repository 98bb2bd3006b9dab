/*
 * Drives the audio player screen and its MusicService under Robolectric, with MediaPlayer, toasts
 * and audio focus shadowed. Each test first clears the shared static playback state. launch then
 * fills a queue the way a list tap does, starts the screen, and builds the service from the intent
 * the screen started. Tests act through clicks, broadcasts, completion callbacks and the media
 * session. They check the player held in PlaybackConstants, the shown name, the queue order and
 * the service's notification.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AudioPlayerActivity> screen;
    private AudioPlayerActivity activity;
    private MusicService service;

    @Before
    public void reset() throws Exception {
        // These statics outlive a test, so each is cleared to keep one test's player, session or
        // queue from reaching the next.
        AllSongsBottomSheet.instance = null;
        AudioPlayerActivity.instance = null;
        PlaybackConstants.setMode(0);
        PlaybackConstants.setSongDataArrayList(null);
        PlaybackConstants.setPositionWithoutChange(0);
        PlaybackConstants.setMediaPlayer(null);
        PlaybackConstants.setMediaSession(null);
        PlaybackConstants.prepared = false;
        // Host gets an empty data set, since these tests read no nodes.
        Host.start("{}");
    }

    /** Does what SongAdapter's tap does, then builds the service the player starts. */
    private void launch(int count, int position) {
        ArrayList<SongData> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Links are stored as http but registered below as https, because the player is
            // expected to play the https form. Only registered sources have media info in the
            // shadow.
            songs.add(new SongData("s" + i, "http://x/s" + i, "k" + i));
            // A 60000 ms track that prepares with no delay, so a seek to 30000 lands mid-track.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://x/s" + i), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        PlaybackConstants.setSongDataArrayList(songs);
        PlaybackConstants.setMode(0);
        PlaybackConstants.setPosition(position);
        // With node "node", the downloaded-file lookup resolves under <external files>/node, which
        // the next/previous test uses.
        PlaybackConstants.setDBName("node");
        Intent intent = new Intent(app, AudioPlayerActivity.class).putExtra("name", "s" + position)
                .putExtra("link", "http://x/s" + position).putExtra("dbName", "k" + position);
        screen = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        activity = screen.get();
        // The screen is expected to have started MusicService; building it from that same intent
        // gives the test a service to inspect for notifications and foreground state.
        service = Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create().get();
        // Runs posted work, such as preparing and starting playback, before any assertion.
        ShadowLooper.idleMainLooper();
    }

    private static MediaPlayer player() {
        return PlaybackConstants.getMediaPlayer();
    }

    private String name() {
        return ((TextView) activity.findViewById(R.id.name)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappedSongPreparesPlaysPausesAndSeeks() {
        launch(3, 1);
        // The queued link was http; the player must be playing the https form.
        assertEquals(DataSource.toDataSource("https://x/s1"), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        assertEquals("s1", name());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_pause_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.initial_load).getVisibility());
        click(R.id.play_pause_card);
        assertFalse(player().isPlaying());
        click(R.id.play_pause_card);
        assertTrue(player().isPlaying());
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        seekBar.setProgress(30000);
        // The seek is triggered by calling the stop-tracking callback, as a finished drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, player().getCurrentPosition());
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueue() throws Exception {
        // A one-byte file at node/s1.mp3 marks s1 as downloaded. The player is then expected to
        // play from temp.mp3 in the external files dir, so that path is given media info too.
        File downloaded = new File(app.getExternalFilesDir(null), "node/s1.mp3");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), new byte[] {7});
        File temp = new File(app.getExternalFilesDir(null), "temp.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        launch(3, 0);
        click(R.id.previous);
        // At index 0, previous is refused with a toast and the song stays s0.
        assertEquals("You are on the first song", ShadowToast.getTextOfLatestToast());
        assertEquals("s0", name());
        click(R.id.next);
        assertEquals("s1", name());
        assertEquals(DataSource.toDataSource(temp.getPath()), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        click(R.id.previous);
        assertEquals("s0", name());
        click(R.id.next);
        click(R.id.next);
        assertEquals("s2", name());
        // Next on the last of three songs wraps to index 0 and keeps playing.
        click(R.id.next);
        assertEquals("s0", name());
        assertTrue(player().isPlaying());
    }

    @Test
    public void modeButtonCyclesRepeatAllRepeatOneShuffle() {
        launch(4, 2);
        // Starting in mode 0 (repeat all), each press steps to repeat one, then shuffle, then back
        // to repeat all.
        click(R.id.shuffle);
        assertEquals("Repeating current song", ShadowToast.getTextOfLatestToast());
        click(R.id.shuffle);
        assertEquals("Shuffled all songs", ShadowToast.getTextOfLatestToast());
        // Shuffling moves the current s2 to the front, so the position becomes 0 while all 4 songs
        // stay queued.
        assertEquals(0, PlaybackConstants.getPosition());
        assertEquals("s2", PlaybackConstants.getSongDataArrayList().get(0).getName());
        assertEquals(4, PlaybackConstants.getSongDataArrayList().size());
        click(R.id.shuffle);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        // Leaving shuffle restores the order, and s2 is again at index 2.
        assertEquals(2, PlaybackConstants.getPosition());
    }

    private void complete() {
        shadowOf(player()).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void completionAdvancesRepeatsOrCloses() {
        launch(3, 1);
        // Mode 0: completing s1 advances to s2.
        complete();
        assertEquals("s2", name());
        // The mode is set directly rather than through the button. Under mode 1, completion
        // replays the same MediaPlayer without moving.
        PlaybackConstants.setMode(1);
        MediaPlayer last = player();
        complete();
        assertSame(last, player());
        assertTrue(last.isPlaying());
        assertEquals(2, PlaybackConstants.getPosition());
        PlaybackConstants.setMode(2);
        // Mode 2 with the position on the last of three: completion releases the player and
        // finishes the screen.
        PlaybackConstants.setPositionWithoutChange(2);
        complete();
        assertNull(player());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeReleasesPlayerAndSession() {
        launch(2, 0);
        MediaPlayer player = player();
        MediaSessionCompat session = PlaybackConstants.getMediaSession();
        shadowOf(activity).clickMenuItem(R.id.close_audio_player);
        ShadowLooper.idleMainLooper();
        // END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(session.isActive());
        assertNull(PlaybackConstants.getMediaPlayer());
        assertNull(PlaybackConstants.getMediaSession());
        assertTrue(activity.isFinishing());
        // Closing also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private void button(int mode) {
        // The mode extra selects the action; the test below shows 0 plays, 1 pauses, 2 goes back
        // and 3 goes forward.
        send(new Intent(PlaybackConstants.MEDIA_BUTTON_PRESSED).putExtra("mode", mode));
    }

    @Test
    public void mediaButtonsAndSessionControlPlayback() {
        launch(3, 0);
        button(1);
        assertFalse(player().isPlaying());
        button(0);
        assertTrue(player().isPlaying());
        button(3);
        assertEquals("s1", name());
        button(2);
        assertEquals("s0", name());
        // The host does not carry transport controls to the session: call the session's callback.
        MediaSessionCompat.Callback session = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(PlaybackConstants.getMediaSession(), "mImpl"), "getCallback");
        session.onPause();
        assertFalse(player().isPlaying());
        session.onPlay();
        assertTrue(player().isPlaying());
        session.onSkipToNext();
        ShadowLooper.idleMainLooper();
        assertEquals("s1", name());
        MediaPlayer playing = player();
        session.onStop();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopeningAfterBackLeavesOnlyTheNewScreenAnswering() {
        launch(3, 0);
        TextView oldName = activity.findViewById(R.id.name);
        // The first screen goes through a full teardown before the second launch.
        screen.pause().stop().destroy();
        launch(3, 0);
        button(3);
        assertEquals(1, PlaybackConstants.getPosition());
        assertEquals("s1", name());
        // Runs a second of posted and delayed work; the destroyed screen's name view must still
        // read s0, so it no longer receives updates.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("s0", oldName.getText().toString());
    }

    private static RecyclerView.ViewHolder row(RecyclerView recycler, int position) {
        // The recycler is measured and laid out by hand at 480 by 800 px, so view holders exist
        // for their positions.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position);
    }

    private static int colour(RecyclerView recycler, int position) {
        return ((TextView) row(recycler, position).itemView.findViewById(R.id.name)).getCurrentTextColor();
    }

    @Test
    public void queueSheetHighlightsJumpsAndReorders() {
        launch(3, 1);
        click(R.id.all_songs);
        RecyclerView recycler = AllSongsBottomSheet.instance.getRecyclerView();
        // The playing row is coloured #ff8800 and the others black.
        assertEquals(Color.parseColor("#ff8800"), colour(recycler, 1));
        assertEquals(Color.BLACK, colour(recycler, 0));
        row(recycler, 2).itemView.findViewById(R.id.layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("s2", name());
        assertEquals(DataSource.toDataSource("https://x/s2"), shadowOf(player()).getDataSource());
        MediaPlayer playing = player();
        // ItemTouchHelper adds itself as the first item decoration; its callback is read from the
        // private mCallback field to simulate drags.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(recycler.getItemDecorationAt(0), "mCallback");
        // Trace: the queue is s0,s1,s2 with s2 playing at 2. Moving 2 to 1 gives s0,s2,s1; moving
        // 0 to 1 gives s2,s0,s1, and the playing s2 is now at 0. The same player keeps playing, so
        // reordering does not restart it.
        drag.onMove(recycler, row(recycler, 2), row(recycler, 1));
        drag.onMove(recycler, row(recycler, 0), row(recycler, 1));
        ArrayList<String> queue = new ArrayList<>();
        for (SongData song : PlaybackConstants.getSongDataArrayList()) {
            queue.add(song.getName());
        }
        assertEquals(Arrays.asList("s2", "s0", "s1"), queue);
        assertEquals(0, PlaybackConstants.getPosition());
        assertSame(playing, player());
        assertTrue(playing.isPlaying());
    }

    /** The notification's action titles, with a star on those of the compact view. */
    private String actions() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        int[] compact = notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < notification.actions.length; i++) {
            // A star marks an action whose index appears in the compact-view array's text; for
            // example, compact [1, 2] marks actions 1 and 2.
            text.append(Arrays.toString(compact).contains("" + i) ? " *" : " ").append(notification.actions[i].title);
        }
        return text.toString().trim();
    }

    @Test
    public void notificationFollowsPositionNoisyAudioAndFocus() {
        launch(3, 0);
        // The first song has no Previous action, and after two nexts the last song has no Next.
        assertEquals("Mode *Pause *Next Cancel", actions());
        click(R.id.next);
        assertEquals("Mode *Previous *Pause *Next Cancel", actions());
        click(R.id.next);
        assertEquals("Mode *Previous *Pause *Cancel", actions());
        // A becoming-noisy broadcast pauses playback and turns the Pause action into Play.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(player().isPlaying());
        assertEquals("Mode *Previous *Play *Cancel", actions());
        click(R.id.play_pause_card);
        assertTrue(player().isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // The listener is taken from the last focus request the player made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        ShadowLooper.idleMainLooper();
        assertFalse(player().isPlaying());
        click(R.id.play_pause_card);
        // After a full loss, the play button resumes; a duckable transient loss is expected to
        // pause as well, and a later gain to resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        ShadowLooper.idleMainLooper();
        assertFalse(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        ShadowLooper.idleMainLooper();
        assertTrue(player().isPlaying());
    }

    @Test
    public void singleSongNotificationHasNoModeAndKeepsPlayPauseInCompactView() {
        launch(1, 0);
        // With one song there is no Mode, Previous or Next, and Pause is the only compact action.
        assertEquals("*Pause Cancel", actions());
    }
}
