/*
 * Checks that WebActivity loads the url passed as its "link" extra into its WebView.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsItsLink() throws Exception {
        Host.start("{}");
        Intent intent = new Intent().putExtra("link", "https://localhost/p");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // An https link is expected to load unchanged.
        assertEquals("https://localhost/p", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
