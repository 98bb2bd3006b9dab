/*
 * Builds the app's home screen. It creates the notification channels, asks for notification
 * permission and subscribes to the "general" messaging topic. It then wires a navigation drawer
 * and a three-column grid menu served by MainMenuAdapter. A wall-image slideshow runs in the same
 * screen: one database read fills the images list, and scrollImages, which starts before that read
 * finishes, cycles through the list every five seconds until the activity is destroyed. The images
 * list and the position index are the only state shared between the read callback and the
 * slideshow loop.
 */
package com.braveria;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Entry screen. Every other screen shown here is reached from the drawer listener or from
 * MainMenuAdapter's rows.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * recyclerView holds the grid menu built in onCreate.
     */
    private RecyclerView recyclerView, wallRecyclerView;
    /**
     * Wall image URLs read from the "wall_images" node. The list is null until the database read
     * completes, and scrollImages skips displaying while it is null or empty.
     */
    private ArrayList<String> images;
    /**
     * Index of the last wall image shown. It is incremented before each load, so with three images
     * the display order is 1, 2, 0, 1, and so on; with one image, (0 + 1) % 1 keeps it at 0.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Notification channels need API 26. The "media" channel id is the one MusicService's
        // notification builder uses. Creating a channel with an existing id again does not add a
        // duplicate, so this is harmless on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("general", "General", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            NotificationChannel mediaChannel = new NotificationChannel("media", "Audio Playback", NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(mediaChannel);
        }

        // POST_NOTIFICATIONS is a runtime permission from API 33. The user's answer comes back
        // under request code 108.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        108);
            }
        }

        // Messages sent to the "general" topic will reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic("general");

        recyclerView = findViewById(R.id.recycle);
        // Promises that adapter changes never resize the RecyclerView itself, which lets it skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true);

        drawerLayout = findViewById(R.id.drawerlayout);

        navigationView = findViewById(R.id.navigationview);
        // Maps each drawer item id to an activity launch. Returning true marks the item as
        // handled, and any id not listed falls through to false.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.notifications: {
                        Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.download: {
                        Intent intent = new Intent(MainActivity.this, PlaylistAndDownloadActivity.class);
                        // The same activity serves downloads and playlists; the "mode" extra tells
                        // it which one to show.
                        intent.putExtra("mode", Constants.MODE_DOWNLOAD);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.bhajans: {
                        Intent intent = new Intent(MainActivity.this, BhajanActivity.class);
                        intent.putExtra("type", "bhajans");
                        startActivity(intent);
                        return true;
                    }
                    case R.id.playlist: {
                        Intent intent = new Intent(MainActivity.this, PlaylistAndDownloadActivity.class);
                        intent.putExtra("mode", Constants.MODE_PLAYLIST);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.pravachans: {
                        Intent intent = new Intent(MainActivity.this, PravachanActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.jaap: {
                        Intent intent = new Intent(MainActivity.this, JaapActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.sadhna_satsang: {
                        Intent intent = new Intent(MainActivity.this, SadhnaSatsangActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.dhuns: {
                        Intent intent = new Intent(MainActivity.this, DhunActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    case R.id.amritvani: {
                        Intent intent = new Intent(MainActivity.this, AmritvaniActivity.class);
                        startActivity(intent);
                        return true;
                    }

                    // These cases have no braces, so they share the switch's scope, and each
                    // Intent needs its own variable name to avoid a duplicate declaration.
                    case R.id.prayer_centres:
                        Intent intentPrayer = new Intent(MainActivity.this, PrayerCenterActivity.class);
                        startActivity(intentPrayer);
                        return true;

                    case R.id.granth:
                        Intent intentGranth = new Intent(MainActivity.this, GranthActivity.class);
                        startActivity(intentGranth);
                        return true;

                    case R.id.newsletters:
                        Intent intentNewsletters = new Intent(MainActivity.this, BookActivity.class);
                        // BookActivity receives the database node to read and the title to
                        // display.
                        intentNewsletters.putExtra("dbName", "newsletters");
                        intentNewsletters.putExtra("name", "News Letters");
                        startActivity(intentNewsletters);
                        return true;

                    case R.id.poornima_jaap:
                        // WebActivity receives the page to load in the "link" extra.
                        Intent intentPoornimaJaap = new Intent(MainActivity.this, WebActivity.class);
                        intentPoornimaJaap.putExtra("link", "http://www.ibiblio.org/ram/poornima.htm");
                        startActivity(intentPoornimaJaap);
                        return true;

                    case R.id.peerage:
                        Intent intentPeerage = new Intent(MainActivity.this, PeerageActivity.class);
                        startActivity(intentPeerage);
                        return true;
                }
                return false;
            }
        });

        Toolbar myToolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(myToolbar);

        // Not null here because setSupportActionBar was just called with a toolbar.
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_baseline_drag_handle_24);

        // Ties the drawer's open and close state to the toolbar's navigation button. syncState
        // must run after the listener is added so that the indicator matches the drawer's current
        // state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, myToolbar, R.string.navigation_open, R.string.navigation_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        GridLayoutManager manager = new GridLayoutManager(MainActivity.this, 3);
        // The first item spans the full row; items 1, 4 and 5 take one column, the rest two.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (position) {
                    case 0:
                        return 3;
                    case 1:
                    case 4:
                    case 5:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
        recyclerView.setLayoutManager(manager);

        // No mode is set on this adapter, so its rows launch their screens without a "mode" extra.
        MainMenuAdapter mainMenuAdapter = new MainMenuAdapter();
        recyclerView.setAdapter(mainMenuAdapter);
        // Starts the slideshow loop now; until the database read below fills images, each tick
        // only reschedules itself.
        scrollImages();

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference("wall_images");
        // A single-value listener reads the node once, so images added to the database later are
        // not seen until the activity is created again.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The whole list is replaced at once. If position is larger than the new size, the
                // modulo on the next tick brings it back into range.
                images = new ArrayList<>();
                for (DataSnapshot data : snapshot.getChildren()) {
                    images.add(data.getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the toolbar's action items from the default action-bar menu resource.
        getMenuInflater().inflate(R.menu.default_action_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Despite its name, this reads "<fileName>.json" from the app's external files directory, not
     * from assets. It decodes the bytes as UTF-8 and returns null if the file cannot be opened or
     * read.
     */
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            File file = new File(getExternalFilesDir(null), fileName + ".json");
            InputStream is = new FileInputStream(file);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    // Shows the next wall image and schedules itself again every five seconds, until the activity
    // is destroyed.
    private void scrollImages() {
        // This check ends the five-second chain; without it, the loop would keep posting after the
        // activity is gone.
        if (isDestroyed())
            return;
        if (images != null && images.size() > 0) {
            // Advance first, then wrap. For example, with position 2 and two images, 3 % 2 gives
            // 1.
            position++;
            position %= images.size();

            Picasso.get().load(images.get(position)).into(
                    (ImageView) findViewById(R.id.wall_image)
            );
        }

        // The Handler binds to the main looper because this runs on the main thread. The method
        // reschedules itself every 5000 ms; the check above ends it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollImages();
            }
        }, 5000);
    }
}
