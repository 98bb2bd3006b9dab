/*
 * Hub screen for the user's downloads or playlist, chosen by the "mode" intent extra, which also
 * sets the toolbar title. Each of four section tiles cycles its icon every three seconds. The
 * cycle is music then video, plus a PDF icon for Granth and Amritvani in download mode. Tapping a
 * section starts its activity and passes the original mode extra along.
 */
package com.braveria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistAndDownloadActivity extends AppCompatActivity {

    /**
     * Each section name is mapped to its icon cycle, the index shown now, and the ImageView id it
     * updates.
     */
    private HashMap<String, ArrayList<Integer>> imageMap;
    private HashMap<String,  Integer> imageIndexMap, idMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_and_download);

        // The extra is read as given. MODE_DOWNLOAD and MODE_PLAYLIST are replaced by display
        // titles, and any other value is shown unchanged. openActivity reads the raw extra again.
        String mode = getIntent().getStringExtra("mode");
        if(mode.equals(Constants.MODE_DOWNLOAD)) {
            mode = "My Downloads";
        } else if(mode.equals(Constants.MODE_PLAYLIST)){
            // The newsletters tile is hidden only in playlist mode.
            findViewById(R.id.newsletters).setVisibility(View.GONE);
            mode = "My Playlist";
        }
        ((TextView)findViewById(R.id.toolbar_title)).setText(mode);
        Toolbar toolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        imageMap = new HashMap<>();
        imageIndexMap = new HashMap<>();
        idMap = new HashMap<>();

        // section and ids are parallel arrays, so index i pairs a section name with its tile.
        String[] section = {"Dhuns", "Amritvani", "Granth", "Pravachans"};
        int[] ids = {R.id.iv_dhun, R.id.iv_amritvani, R.id.iv_granth, R.id.iv_pravachan};

        for(int i = 0 ; i < section.length ; i++) {
            String name = section[i];
            ArrayList<Integer> icons = new ArrayList<>();
            icons.add(R.drawable.music);
            icons.add(R.drawable.video_play);
            if(name.equals("Granth") || name.equals("Amritvani")) {
                // This compares against the replaced title, so only MODE_DOWNLOAD adds the PDF
                // icon.
                if(mode.equals("My Downloads")) {
                    icons.add(R.drawable.pdf_logo);
                }
            }

            imageMap.put(name, icons);
            imageIndexMap.put(name, 0);
            idMap.put(name, ids[i]);

        }

        // The Handler is created in onCreate on the main thread, so each tick runs there and may
        // touch views.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The rotation ends with the activity.
                if (isDestroyed())
                    return;
                for(String name : imageMap.keySet()) {
                    // The index wraps at the cycle length. For Granth in download mode the size is
                    // 3, so the index goes 0→1→2→0. For Dhuns the size is 2, so it alternates 0
                    // and 1.
                    imageIndexMap.put(name, (imageIndexMap.get(name) + 1) % imageMap.get(name).size());

                    ((ImageView) findViewById(idMap.get(name))).setImageResource(imageMap.get(name).get(imageIndexMap.get(name)));
                }
                // Each tick schedules the next one three seconds later, until the activity is
                // destroyed.
                handler.postDelayed(this, 3000);
            }
        }, 3000);
    }

    /**
     * Chooses the target from the clicked view's id. An id not in the switch starts nothing.
     */
    public void openActivity(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.bhajans:
                intent = new Intent(this, BhajanActivity.class);
                intent.putExtra("type", "bhajans");
                break;
            case R.id.amritvani:
                intent = new Intent(this, AmritvaniActivity.class);
                break;
            case R.id.granth:
                intent = new Intent(this, GranthActivity.class);
                break;
            case R.id.pravachans:
                intent = new Intent(this, PravachanActivity.class);
                break;
            case R.id.dhuns:
                intent = new Intent(this, DhunActivity.class);
                break;
            case R.id.newsletters:
                intent = new Intent(this, BookActivity.class);
                intent.putExtra("dbName", "newsletters");
                intent.putExtra("name", "News Letters");
                break;

        }

        if (intent != null) {
            // Every target gets the raw mode extra, not the display title set in onCreate.
            intent.putExtra("mode", getIntent().getStringExtra("mode"));
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
