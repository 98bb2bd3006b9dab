/*
 * Checks where the splash screen leads. With no cached start video it opens MainActivity at once
 * and queues one download of the tree's start_video url over https. With start_video.mp4 in the
 * app's external files folder, it plays that file and routes by the launch intent's extras only
 * when playback completes.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The external files folder of this application is where the cached start video is looked for.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutCachedVideoOpensHome() throws Exception {
        Host.start("{'app_data':{'start_video':'http://localhost/s.mp4'}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // Exactly one download is expected, with its url turned from http into https.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://localhost/s.mp4", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    /** A cached video plays; at its end "link" wins over "notification", and neither opens home. */
    @Test
    public void cachedVideoEndRoutesByExtras() throws Exception {
        Host.start("{}");
        // An empty file is enough, since only the existence of start_video.mp4 matters here, not
        // whether it plays.
        new File(app.getExternalFilesDir(null), "start_video.mp4").createNewFile();
        Intent both = new Intent().putExtra("link", "https://localhost").putExtra("notification", "n");
        Intent web = afterVideo(both);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://localhost", web.getStringExtra("link"));
        assertEquals(NotificationActivity.class.getName(),
                afterVideo(new Intent().putExtra("notification", "n")).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), afterVideo(new Intent()).getComponent().getClassName());
    }

    private Intent afterVideo(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        VideoView video = splash.findViewById(R.id.video_view);
        // Nothing may start while the video plays, because routing waits for completion.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Completion is fired by hand with a null MediaPlayer, so this works only while the
        // listener ignores its argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return shadowOf(splash).getNextStartedActivity();
    }
}
