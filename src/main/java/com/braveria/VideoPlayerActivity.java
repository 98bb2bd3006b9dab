package com.braveria;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Plays the video of the "name" extra: the downloaded "<dbName>/<name>.mp4" under the app's
 * external files dir when there is one, else the "link" extra, with http rewritten to https as the
 * audio player does. The node is the one SongAdapter recorded in PlaybackConstants.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.toolbar_title)).setText(name);
        setSupportActionBar(findViewById(R.id.myToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        File file = new File(getExternalFilesDir(null), PlaybackConstants.getDbName() + "/" + name + ".mp4");
        if (file.exists()) {
            videoView.setVideoPath(file.getPath());
        } else {
            videoView.setVideoPath(getIntent().getStringExtra("link").replace("http://", "https://"));
        }
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
