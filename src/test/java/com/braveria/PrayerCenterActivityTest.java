/*
 * Checks the prayer centre list. It should show every centre in the tree and narrow to matching
 * titles when the search box changes. A tapped centre's url opens in WebActivity with http turned
 * into https, and a centre without an image shows the default image.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrayerCenterActivityTest {

    @Test
    public void listsSearchesAndOpensLink() throws Exception {
        Host.start("{'prayer_centres':{'a':{'title':'Delhi','image':'','url':'http://x/d'},"
                + "'b':{'title':'Mumbai','image':'','url':'http://x/m'}}}");
        Activity activity = Robolectric.buildActivity(PrayerCenterActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Prayer Centres", ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        RecyclerView list = activity.findViewById(R.id.recycle);
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.et_search)).setText("MUM");
        // The narrowed list arrives after a delay, so the loop sleeps 20 ms and runs the main
        // looper until one row remains, giving up after 100 rounds, about two seconds. The
        // upper-case "MUM" is expected to match "Mumbai".
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        assertEquals(1, list.getChildCount());
        assertEquals("Mumbai", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText());
        list.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://x/m", web.getStringExtra("link"));

        // A row that showed another centre's image is bound to a centre without one.
        PrayerCenterAdapter adapter = (PrayerCenterAdapter) list.getAdapter();
        // After the search, position 0 is Mumbai, whose image is empty. The holder is created and
        // bound directly, outside any layout, and the check reads the resource the final drawable
        // was built from.
        PrayerCenterAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        row.imageView.setImageResource(R.drawable.music);
        adapter.bindViewHolder(row, 0);
        assertEquals(R.drawable.defaultimage, shadowOf(row.imageView.getDrawable()).getCreatedFromResId());
    }
}
