/*
 * Checks the satsang event list. A row shows its dates as "start - end" and its venue. A tap opens
 * the event's url as an ACTION_VIEW intent, or in WebActivity with the url as "link" when no
 * activity can take that intent.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SadhnaSatsangActivityTest {

    @Test
    public void listsEventsAndOpensUrl() throws Exception {
        Host.start("{'sadhna_satsang':{'a':{'event':'E','venue':'V','start':'1 Jan','end':'2 Jan','url':'http://x/e'},"
                + "'b':{'event':'F','venue':'V','start':'S','url':'http://x/f'}}}");
        Activity activity = Robolectric.buildActivity(SadhnaSatsangActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_sadhna_satsang);
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        // Only event a is expected as a row; b, which lacks an end date, gets none.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("1 Jan - 2 Jan", ((TextView) row.findViewById(R.id.tv_date)).getText());
        assertEquals("V", ((TextView) row.findViewById(R.id.tv_venue)).getText());

        row.performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://x/e", tab.getDataString());

        // Without a browser to take the custom tab, the url opens in WebActivity.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, and that drives the fallback. Unlike the prayer centre links, this
        // url keeps http.
        row.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://x/e", web.getStringExtra("link"));
    }
}
