/*
 * Checks that VideoPlayerActivity shows the given name as its title. It plays a file already
 * downloaded for that name, found in the external files folder under the folder PlaybackConstants
 * names, and otherwise streams the link over https.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the player as SongAdapter's tap on a video row does; returns the title and the path. */
    private String play(String name) {
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("name", name)
                .putExtra("link", "http://x/" + name).putExtra("dbName", "k");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.video_view);
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText() + " " + shadowOf(video).getVideoPath();
    }

    @Test
    public void playsDownloadedFileElseHttpsLink() throws Exception {
        Host.start("{}");
        PlaybackConstants.setDBName("node");
        File downloaded = new File(app.getExternalFilesDir(null), "node/v1.mp4");
        // The folder must exist first, or createNewFile throws IOException.
        downloaded.getParentFile().mkdirs();
        downloaded.createNewFile();
        assertEquals("v1 " + downloaded.getPath(), play("v1"));
        assertEquals("v2 https://x/v2", play("v2"));
    }
}
