/*
 * Checks that NotificationActivity sets its toolbar title and lists the served "notifications"
 * node as rows, each showing a title above a body.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /** Lists each entry's title and body; an entry without a body is left out. */
    @Test
    public void listsTitlesAndBodies() throws Exception {
        // Entry c has a title but no body, so only two rows should appear.
        Host.start("{'notifications':{'a':{'title':'T1','body':'B1'},'b':{'title':'T2','body':'B2'},"
                + "'c':{'title':'T3'}}}");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Runs the queued main-thread work, including delivery of the database data to the list.
        ShadowLooper.idleMainLooper();
        assertEquals("Notifications", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_sadhna_satsang);
        // Measuring and laying out creates the view holders that the loop below reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows use the platform's two-line ids, text1 for the title and text2 for the body.
            shown.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append('/')
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText()).append(' ');
        }
        // Rows follow the node's key order, a then b.
        assertEquals("T1/B1 T2/B2 ", shown.toString());
    }
}
