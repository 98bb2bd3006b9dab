/*
 * Checks MainActivity's start-up and navigation: the drawer items and the first seven home tiles
 * each start a screen; start-up creates notification channels, subscribes to the "general" topic
 * and turns the wall image every 5 s; loadJSONFromAsset reads a file from external storage. setUp
 * serves two wall image URLs, clears earlier topic subscriptions and installs a Picasso whose
 * request transformer records each requested URI in loaded, so image loads can be counted without
 * fetching. next() turns each started intent into its short class name followed by its extras in
 * key order, so one string compares both the screen and its arguments.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Filled by the Picasso transformer in setUp, in request order.
     */
    private final List<String> loaded = new ArrayList<>();
    private ActivityController<MainActivity> screen;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Host.start("{'wall_images':{'a':'https://localhost/a.jpg','b':'https://localhost/b.jpg'}}");
        // Subscriptions left by earlier tests are removed, so the contains check reflects this
        // start-up alone.
        FirebaseMessaging.getInstance().getTopics().clear();
        // A fresh Picasso that records each image asked for.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // setSingletonInstance refuses a second instance, which is why the static field is reset
        // just above.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(r -> {
                    loaded.add(r.uri.toString());
                    return r;
                }).build());
        // setup() takes the activity through create, start and resume, so start-up work has
        // already run.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        home = screen.get();
    }

    @Test
    public void drawerItemsAndTilesOpenTheirScreens() {
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigationview)).getMenu();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++) {
            // performIdentifierAction runs the item's handler as a tap would; each item must start
            // exactly one activity, read back by next().
            drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
            opened.add(next());
        }
        // The expected order follows the drawer menu's item order.
        assertEquals(List.of("NotificationActivity", "PlaylistAndDownloadActivity mode=download",
                "PlaylistAndDownloadActivity mode=playlist", "DhunActivity", "AmritvaniActivity",
                "GranthActivity", "PravachanActivity", "BhajanActivity type=bhajans",
                "BookActivity dbName=newsletters name=News Letters", "JaapActivity",
                "SadhnaSatsangActivity", "PrayerCenterActivity", "PeerageActivity",
                "WebActivity link=http://www.ibiblio.org/ram/poornima.htm"), opened);

        RecyclerView grid = home.findViewById(R.id.recycle);
        // Without a measure and layout the grid has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 3000);
        opened.clear();
        for (int i = 0; i < 7; i++) {
            // The click goes to the tile's text view, which carries the tile's handler.
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text).performClick();
            opened.add(next());
        }
        assertEquals(List.of("PeerageActivity", "DhunActivity", "AmritvaniActivity",
                "SadhnaSatsangActivity", "PravachanActivity", "BhajanActivity type=bhajans",
                "JaapActivity"), opened);
    }

    /** Channels and topic at start; the wall turns to the next image at each 5 s tick until the screen goes. */
    @Test
    public void startSetsUpChannelsTopicAndWall() {
        NotificationManager nm = home.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("general"));
        assertNotNull(nm.getNotificationChannel("media"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("general"));
        ShadowLooper.idleMainLooper();
        // Idling without moving the clock loads no image, so the first change waits for a tick.
        assertEquals(List.of(), loaded);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The first 5 s tick asks for b and the second goes back to a.
        assertEquals(List.of("https://localhost/b.jpg", "https://localhost/a.jpg"), loaded);
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After destroy, another tick requests nothing, so the timer stops with the screen.
        assertEquals(2, loaded.size());
    }

    @Test
    public void loadJSONFromAssetReadsExternalFile() throws Exception {
        // With no songs.json in the external files directory, the method returns null instead of
        // throwing.
        assertNull(home.loadJSONFromAsset("songs"));
        Files.write(new File(home.getExternalFilesDir(null), "songs.json").toPath(), "[1]".getBytes());
        // The name is passed without ".json", and the file's contents come back unchanged.
        assertEquals("[1]", home.loadJSONFromAsset("songs"));
    }

    private String next() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The short class name is relative to the package, like ".JaapActivity"; substring(1)
        // drops the dot.
        StringBuilder s = new StringBuilder(intent.getComponent().getShortClassName().substring(1));
        if (intent.getExtras() != null) {
            // Keys are sorted, so "dbName" comes before "name" whatever order the Bundle uses.
            for (String key : new TreeSet<>(intent.getExtras().keySet())) {
                s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return s.toString();
    }
}
