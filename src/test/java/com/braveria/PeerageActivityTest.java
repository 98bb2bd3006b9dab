/*
 * Checks, under Robolectric, the peerage screen and the maharaj page it opens, against a database
 * tree given to Host.start. The screen should show the tree's header and footer and one tile per
 * named maharaj. Clicking a tile starts MaharajDescriptionActivity with the entry's key as
 * "dbName", and that page loads the entry's image through Picasso and shows the entry's header,
 * footer and name.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeerageActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clears Picasso's static singleton by reflection after each test, because
     * setSingletonInstance throws once an instance is set, and the recording instance would
     * otherwise outlive this test.
     */
    @After
    public void dropPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void tilesOpenMaharajPage() throws Exception {
        Host.start("{'peerage':{'header':'H','footer':'F'},'maharaj':{'m1':{'name':'Swami','imageUrl':'http://localhost/m.jpg',"
                + "'header':'MH','footer':'MF'},'m2':{'imageUrl':'http://localhost/n.jpg'}}}");
        dropPicasso();
        List<Uri> loaded = new ArrayList<>();
        // The request transformer sees every request before it runs, so "loaded" gathers each
        // image URI that is asked for.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(request -> { loaded.add(request.uri); return request; }).build());
        Activity peerage = Robolectric.buildActivity(PeerageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("H", text(peerage, R.id.tv_top_peerage));
        assertEquals("F", text(peerage, R.id.tv_bottom_peerage));
        RecyclerView grid = peerage.findViewById(R.id.recycler_maharaj);
        // The grid is laid out by hand at 720 by 2000 pixels so that it binds its rows. Of the two
        // entries only m1 is expected as a tile; m2, the entry with no name, gets none.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 2000);
        assertEquals(1, grid.getChildCount());
        assertEquals("Swami", ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText());

        grid.getChildAt(0).performClick();
        Intent next = shadowOf(peerage).getNextStartedActivity();
        assertEquals("m1", next.getStringExtra("dbName"));
        // Emptied so that the check below sees only what the description page requests.
        loaded.clear();
        Activity page = Robolectric.buildActivity(MaharajDescriptionActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("[http://localhost/m.jpg]", loaded.toString());
        assertEquals("MH", text(page, R.id.tv_header_maharaj));
        assertEquals("MF", text(page, R.id.tv_footer_maharaj));
        assertEquals("Swami", text(page, R.id.toolbar_title));
    }
}
