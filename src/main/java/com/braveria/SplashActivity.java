/*
 * Plays a start video stored as start_video.mp4 in the app's external files dir, then routes to
 * the next screen. When the file is absent it skips the video and asks Firebase for the video's
 * URL under app_data/start_video. It then queues a hidden DownloadManager download to that file
 * and goes straight to MainActivity, so the video plays only on a later launch, once the download
 * has finished.
 */
package com.braveria;

import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (!new File(getExternalFilesDir(null), "start_video.mp4").exists()) {
            FirebaseDatabase.getInstance().getReference("app_data").child("start_video").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    DownloadManager downloadManager;
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(snapshot.getValue().toString().replace("http://", "https://")));

                    //Setting title of request
                    request.setTitle("Video File");

                    //Setting description of request
                    request.setDescription("SRS");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    request.setVisibleInDownloadsUi(false);

                    // Uses the same name and folder that the existence check reads, so the next
                    // launch finds the file.
                    request.setDestinationInExternalFilesDir(SplashActivity.this, null, "start_video.mp4");

                    request.allowScanningByMediaScanner();

                    try {
                        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        downloadManager.enqueue(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
            // Runs without waiting for the database reply, so the listener may fire after this
            // activity has finished.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(new File(getExternalFilesDir(null), "start_video.mp4").getPath());
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The extras decide the target: "link" opens WebActivity with that link, else
                // "notification" opens NotificationActivity, else MainActivity. "link" wins when
                // both are present.
                if (getIntent().hasExtra("link")) {
                    Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                    intent.putExtra("link", getIntent().getStringExtra("link"));
                    startActivity(intent);
                } else if (getIntent().hasExtra("notification")) {
                    startActivity(new Intent(SplashActivity.this, NotificationActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }
}
