/*
 * Exercises JaapActivity's counter, which adds each typed count to a monthly total in the
 * "jaap_counter" preferences and charts the months of the viewed year. Totals are keyed
 * "year_month" with the month counted from 1, and tests may seed preferences or files before
 * start() builds the activity. Because the activity does its work on background threads, each step
 * calls settle() so those threads finish and their posts run on the main looper before anything is
 * asserted. Covered cases are summing, the sankalp goal and its single congratulation dialog,
 * rejected input, year navigation capped at the current year, merging an older per-year file, and
 * clearing.
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class JaapActivityTest {

    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private final int month = Calendar.getInstance().get(Calendar.MONTH);
    /**
     * Calendar.MONTH is zero-based, so in March month is 2 and the key ends in "_3".
     */
    private final String key = year + "_" + (month + 1);
    private JaapActivity activity;
    private LineChart chart;

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jaap_counter", Context.MODE_PRIVATE);
    }

    @Before
    public void serve() throws Exception {
        // Each test gets an empty database file and a fresh Picasso provider before the activity
        // is built.
        Host.start("{}");
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(JaapActivity.class).setup().get();
        // The chart's view id is barChart even though it holds a LineChart.
        chart = activity.findViewById(R.id.barChart);
        settle();
    }

    /** Waits until the activity's background threads have ended and their posts have run. */
    private void settle() throws InterruptedException {
        // Polls at most 100 times, 20 ms apart (about 2 s), while a thread with the default
        // "Thread-" name is alive or the main looper has work; after the limit it returns quietly,
        // so a slow thread shows up as a failed assert rather than a hang.
        for (int i = 0; i < 100 && (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("Thread-")) || !shadowOf(getMainLooper()).isIdle()); i++) {
            Thread.sleep(20);
            // Runs what the background threads posted, such as chart and visibility updates.
            ShadowLooper.idleMainLooper();
        }
    }

    private void enter(String count, boolean imeDone) throws InterruptedException {
        EditText field = activity.findViewById(R.id.jaap_number);
        field.setText(count);
        if (imeDone) {
            // The keyboard's DONE action is one entry path and the done button the other; tests
            // use both.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            activity.findViewById(R.id.done).performClick();
        }
        settle();
    }

    private float shown(int monthIndex) {
        // Chart entries are read at monthIndex + 1, so for March (index 2) the value comes from
        // entry 3.
        return chart.getData().getDataSet().getEntries().get(monthIndex + 1).getY();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void entriesAddUpInThisMonthAndShowOnChart() throws Exception {
        start();
        // With no stored counts the placeholder shows and the chart is hidden.
        assertEquals(View.VISIBLE, visibility(R.id.no_data_available));
        assertEquals(View.GONE, visibility(R.id.barChart));
        enter("100", false);
        enter("8", true);
        // 100 then 8 in the same month add up to 108 rather than the second entry replacing the
        // first.
        assertEquals(108, prefs().getInt(key, 0));
        assertEquals(108f, shown(month), 0f);
        assertEquals(View.GONE, visibility(R.id.no_data_available));
        assertEquals(View.VISIBLE, visibility(R.id.barChart));
    }

    @Test
    public void sankalpIsSavedAndCongratulatedOnceWhenReached() throws Exception {
        start();
        // The first click reveals et_sankalp; the second click saves what was typed.
        activity.findViewById(R.id.btn_sankalp).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.et_sankalp));
        ((EditText) activity.findViewById(R.id.et_sankalp)).setText("100");
        activity.findViewById(R.id.btn_sankalp).performClick();
        File saved = new File(activity.getFilesDir(), "sankalp.txt");
        // The goal is stored as the first line of sankalp.txt in the app's files directory.
        assertEquals("100", Files.readAllLines(saved.toPath()).get(0));
        assertEquals("Your sankalp = 100", ((TextView) activity.findViewById(R.id.tv_sankalp)).getText().toString());

        enter("60", false);
        // 60 is still under the goal of 100, so no dialog yet.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        enter("40", false);
        // 60 + 40 = 100 reaches the goal and shows one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        enter("5", false);
        // At 105 the goal is still met, but the dialog count stays 1, so the congratulation is
        // shown only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void emptyOrNonNumericInputStoresNothing() throws Exception {
        start();
        // Both "" and "abc" go through the done button; one settle afterwards is enough because
        // nothing should be stored.
        for (String input : new String[] {"", "abc"}) {
            ((EditText) activity.findViewById(R.id.jaap_number)).setText(input);
            activity.findViewById(R.id.done).performClick();
        }
        settle();
        // Not even a zero count may be written for rejected input.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void yearArrowsMoveBetweenYearsUpToTheCurrentOne() throws Exception {
        // January of last year gets 7 before start, so the value is already there when the
        // activity first loads.
        prefs().edit().putInt((year - 1) + "_1", 7).commit();
        start();
        TextView shownYear = activity.findViewById(R.id.current_year);
        activity.findViewById(R.id.previous_year).performClick();
        settle();
        assertEquals("" + (year - 1), shownYear.getText().toString());
        // shown(0) is January, so the previous year's 7 appears there.
        assertEquals(7f, shown(0), 0f);
        activity.findViewById(R.id.next_year).performClick();
        settle();
        assertEquals("" + year, shownYear.getText().toString());
        // The current year has nothing stored for January.
        assertEquals(0f, shown(0), 0f);
        // A further next click would go past the current year, so the label must stay; no settle
        // is needed since nothing reloads.
        activity.findViewById(R.id.next_year).performClick();
        assertEquals("" + year, shownYear.getText().toString());
    }

    @Test
    public void oldYearFileIsMergedAndDeleted() throws Exception {
        prefs().edit().putInt(key, 1).commit();
        // The older format is a file named year + "txt" with no dot, one "timestamp count" pair
        // per line.
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), year + "txt");
        long now = System.currentTimeMillis();
        // Both lines are stamped now so they count toward this month: 1 + 10 + 20 = 31.
        Files.write(old.toPath(), (now + " 10\n" + now + " 20\n").getBytes());
        start();
        assertEquals(31, prefs().getInt(key, 0));
        assertFalse(old.exists());
        assertEquals(31f, shown(month), 0f);
    }

    @Test
    public void clearEmptiesEveryMonth() throws Exception {
        // Seeding another year's March as well shows that clear removes every stored month, not
        // just those of the viewed year.
        prefs().edit().putInt(key, 5).putInt((year - 1) + "_3", 9).commit();
        start();
        activity.findViewById(R.id.clear).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(View.VISIBLE, visibility(R.id.no_data_available));
        assertEquals(View.GONE, visibility(R.id.barChart));
    }
}
