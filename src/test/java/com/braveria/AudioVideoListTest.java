/*
 * Exercises the audio, video and PDF list screens end to end under Robolectric, with data given to
 * Host as a single-quoted JSON string. Helpers open an activity with a "mode" extra, reach a pager
 * page's RecyclerView, and force a layout so rows exist. Tests cover loading and search, per-page
 * list receivers, and adding to and removing from the playlist. They also cover queuing downloads,
 * the hub's listing and deletion, mode forwarding from the hub's sections, and each screen's title
 * and tabs.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioVideoListTest {

    @Before
    public void reset() {
        // Shared statics are reset so one test's queue sheet or shuffle flag does not carry into
        // another.
        AllSongsBottomSheet.instance = null;
        PlaybackConstants.setShuffle(false);
    }

    @Test
    public void listLoadsSearchesAndPlays() throws Exception {
        // Three songs under dhun_audios; the keys a, b and c become the songs' dbNames.
        Host.start("{'dhun_audios':{'a':{'title':'Ram Dhun','url':'http://x/a'},'b':{'title':'Shiv','url':'http://x/b'},"
                + "'c':{'title':'SHRI RAM','url':'http://x/c'}}}");
        Activity dhun = open(DhunActivity.class, null);
        RecyclerView list = list(dhun, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) ((View) list.getParent()).findViewById(R.id.et_search)).setText("rAm");
        // Filtering finishes asynchronously, so the test polls up to 50 times, 20 ms apart, idling
        // the main looper until two rows remain.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // list is called again so the recycler is laid out after the filter.
        assertEquals("SHRI RAM", name(row(list(dhun, 0), 1)));
        row(list, 1).performClick();
        Intent play = shadowOf(dhun).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The filtered row at 1 still carries its own link and key c.
        assertEquals("SHRI RAM/http://x/c/c", play.getStringExtra("name") + "/" + play.getStringExtra("link") + "/" + play.getStringExtra("dbName"));
        // The queue is the filtered list, so the position is 1 there, not c's index 2 in the full
        // node.
        assertEquals(1, PlaybackConstants.getPosition());
        assertEquals("c", PlaybackConstants.getSongDataArrayList().get(1).getDbName());

        // A reload, as a playlist or download change makes, keeps the search.
        dhun.sendBroadcast(new Intent(Constants.PLAYLIST_OR_DOWNLOAD_LIST_CHANGED));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void pagesKeepOneListReceiverEachAsTheyComeAndGo() throws Exception {
        Host.start("{}");
        Activity amritvani = open(AmritvaniActivity.class, null);
        ViewPager pager = amritvani.findViewById(R.id.viewpager);
        // Jumping to page 2 and back to 0 lets the pager drop a page's view, since it keeps only
        // neighbours within one page.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        // Pages 0 and 1 have views; page 2's went when it left the pager's reach.
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Constants.PLAYLIST_OR_DOWNLOAD_LIST_CHANGED)) {
                receivers++;
            }
        }
        // Two receivers for two live views, so a page registers when its view exists and
        // unregisters when the view goes.
        assertEquals(2, receivers);
    }

    @Test
    public void playlistAddsShowsOnlyItsSongsAndRemoves() throws Exception {
        // Listed "17" matches neither the key "7" that it ends with nor the key "170" that starts with it.
        Host.start("{'dhun_audios':{'7':{'title':'Dawn Bhajan','url':'http://a/7'},'17':{'title':'Noon Bhajan','url':'http://a/17'},"
                + "'170':{'title':'Night Bhajan','url':'http://a/170'}}}");
        // Row 1 holds Noon Bhajan, as the playlist check below confirms; the long press opens a
        // dialog whose playlist entry adds it.
        row(list(open(DhunActivity.class, null), 0), 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.playlist).performClick();
        // fromHub reopens the Dhun screen with the hub's playlist-mode intent.
        Activity mine = fromHub("playlist", R.id.dhuns);
        RecyclerView list = list(mine, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Noon Bhajan", name(row(list, 0)));
        row(list, 0).performLongClick();
        TextView remove = ShadowDialog.getLatestDialog().findViewById(R.id.playlist);
        // In playlist mode, the same dialog entry offers removal instead.
        assertEquals("Remove from playlist", remove.getText().toString());
        remove.performClick();
        ShadowLooper.idleMainLooper();
        // The removal reloads the list, leaving it empty.
        assertEquals(0, list(mine, 0).getAdapter().getItemCount());
    }

    @Test
    public void downloadQueuesThenHubListsAndDeletes() throws Exception {
        Host.start("{'dhun_audios':{'k':{'title':'Ram','url':'http://a/r'}}}");
        Activity dhun = open(DhunActivity.class, null);
        row(list(dhun, 0), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) dhun.getSystemService(DownloadManager.class)).getRequest(0);
        // The download fetches the https form of the stored http link.
        assertEquals("https://a/r", shadowOf(request).getUri().toString());
        File file = new File(dhun.getExternalFilesDir(null), "dhun_audios/Ram.mp3");
        // Destination is <external files>/dhun_audios/Ram.mp3: node, then title, then .mp3 for an
        // audio page.
        assertEquals(file.getPath(), shadowOf(request).getDestination().getPath());

        // The download is simulated by creating the file; the Clip.mp4 beside it must not appear
        // in the audio list, so one row is expected.
        file.getParentFile().mkdirs();
        file.createNewFile();
        new File(file.getParentFile(), "Clip.mp4").createNewFile();
        Activity downloads = fromHub("download", R.id.dhuns);
        RecyclerView list = list(downloads, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ram", name(row(list, 0)));
        row(list, 0).performLongClick();
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.download);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertEquals(0, list(downloads, 0).getAdapter().getItemCount());
    }

    @Test
    public void hubSectionsKeepModeAndVideoRowShowsIconAndMp4() throws Exception {
        Host.start("{'dhun_videos':{'v':{'title':'Vid','url':'http://v'}}}");
        Activity hub = open(PlaylistAndDownloadActivity.class, "playlist");
        // The newsletters section is hidden in playlist mode but tappable in download mode.
        assertEquals(View.GONE, hub.findViewById(R.id.newsletters).getVisibility());
        int[] ids = {R.id.dhuns, R.id.amritvani, R.id.granth, R.id.pravachans, R.id.bhajans};
        Class<?>[] screens = {DhunActivity.class, AmritvaniActivity.class, GranthActivity.class, PravachanActivity.class, BhajanActivity.class};
        // Each section starts its own screen with the hub's mode carried in the "mode" extra.
        for (int i = 0; i < ids.length; i++) {
            hub.findViewById(ids[i]).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("playlist", next.getStringExtra("mode"));
        }
        hub = open(PlaylistAndDownloadActivity.class, "download");
        hub.findViewById(R.id.newsletters).performClick();
        assertEquals("download", shadowOf(hub).getNextStartedActivity().getStringExtra("mode"));

        // The section icons turn every 3 s until the hub is closed.
        ActivityController<PlaylistAndDownloadActivity> closing = Robolectric.buildActivity(PlaylistAndDownloadActivity.class, new Intent().putExtra("mode", "download")).setup();
        ImageView dhunIcon = closing.get().findViewById(R.id.iv_dhun);
        // After 3 s the dhun icon has turned to video_play.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(R.drawable.video_play, shadowOf(dhunIcon.getDrawable()).getCreatedFromResId());
        closing.pause().stop().destroy();
        // Another 3 s after destroy leaves the icon as it was, so the rotation stopped with the
        // hub.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(R.drawable.video_play, shadowOf(dhunIcon.getDrawable()).getCreatedFromResId());

        Activity dhun = open(DhunActivity.class, null);
        View row = row(list(dhun, 1), 0);
        ImageView image = row.findViewById(R.id.image);
        // Video rows show the video_play icon, and a video download is named .mp4 under
        // dhun_videos.
        assertEquals(R.drawable.video_play, shadowOf(image.getDrawable()).getCreatedFromResId());
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) dhun.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(true, shadowOf(request).getDestination().getPath().endsWith("/dhun_videos/Vid.mp4"));
    }

    @Test
    public void screensTitlesAndTabs() throws Exception {
        Host.start("{'bhajans':{'b':{'title':'Bhajan','url':'http://b'}}}");
        assertEquals("Dhuns:Audio,Video,", tabs(open(DhunActivity.class, null)));
        assertEquals("Pravachan:Audio,Video,", tabs(open(PravachanActivity.class, null)));
        assertEquals("Shree Amritvani:Audio,Video,PDF,", tabs(open(AmritvaniActivity.class, null)));
        // Playlist mode drops Amritvani's PDF tab; Granth shows Books only in download mode.
        assertEquals("Shree Amritvani:Audio,Video,", tabs(open(AmritvaniActivity.class, "playlist")));
        assertEquals("Granth:Bhaktiprakash,Ramayansar,Video,Books,", tabs(open(GranthActivity.class, "download")));
        assertEquals("Granth:Bhaktiprakash,Ramayansar,Video,", tabs(open(GranthActivity.class, "playlist")));
        // BhajanActivity takes its node from the "type" extra; here "bhajans", whose single song
        // shows as row 0.
        Activity bhajans = Robolectric.buildActivity(BhajanActivity.class, new Intent().putExtra("type", "bhajans")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Bhajans:Audio,", tabs(bhajans));
        assertEquals("Bhajan", name(row(list(bhajans, 0), 0)));
    }

    private static Activity open(Class<? extends Activity> screen, String mode) {
        // Passing null leaves getStringExtra("mode") null in the opened screen.
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("mode", mode)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps a section of the hub in the given mode and opens the screen it starts. */
    private static Activity fromHub(String mode, int section) {
        Activity hub = open(PlaylistAndDownloadActivity.class, mode);
        hub.findViewById(section).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        // The extras from the hub's intent are kept, but the screen is always built as
        // DhunActivity, so only dhun sections fit.
        Activity screen = Robolectric.buildActivity(DhunActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static RecyclerView list(Activity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The page's fragment must already have a view, so only pages the pager has created can be
        // read.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycle);
        // Measuring and laying out at 1000 by 2000 px binds rows, so view holders can be found by
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Gives "Title:Tab1,Tab2," with a comma after every tab, the form the expected strings use.
     */
    private static String tabs(Activity activity) {
        StringBuilder text = new StringBuilder(((TextView) activity.findViewById(R.id.toolbar_title)).getText() + ":");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            text.append(tabs.getTabAt(i).getText()).append(',');
        }
        return text.toString();
    }
}
