/*
 * Tracks jaap counts per month and charts them by year. Counts live in the "jaap_counter"
 * SharedPreferences under keys "<year>_<month>", with months 1 to 12. An entered number is added
 * to the current month's total on a worker thread. getMonthlyJaapCount reads the shown year's
 * twelve totals and posts them to the line chart on the UI thread. A sankalp target is kept as one
 * line in the private file sankalp.txt, shown by fetchSankalp, and compared with the month total
 * to raise a congratulations dialog. The arrows change the shown year, which every chart reload
 * reads.
 */
package com.braveria;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

public class JaapActivity extends AppCompatActivity {

    /**
     * Index 0 is a blank label so that month m (1 to 12) sits at x = m, matching the entries
     * getMonthlyJaapCount builds.
     */
    private ArrayList<String> xAxisLabels;
    private ArrayList<String> historydata;
    private LineChart lineChart;
    /**
     * The list of entries drawn most recently, stored by setLineChart.
     */
    private ArrayList<Entry> monthlyData;
    /**
     * Twelve totals from the latest load, index 0 being January; each load replaces the whole
     * array rather than filling it in place.
     */
    private int[] monthlyJaapCount;
    /**
     * The year whose totals the chart shows. It starts at the current year, can never go above it,
     * and the arrows can lower it as far as 0.
     */
    private int year;
    /**
     * Target read from sankalp.txt, 0 until a number is read. With 0, the check taken before an
     * entry is already true, so no dialog ever shows.
     */
    private int sankalp;
    /**
     * Scratch Calendar shared by the loader, the add path and migration, each of which resets or
     * moves it before use.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jaap);
        year = Calendar.getInstance().get(Calendar.YEAR);
        ((TextView) findViewById(R.id.next_year)).setTextColor(Color.parseColor("#909090"));

        // Runs before the first chart load is started, so totals folded in from the old file are
        // already in the preferences when they are read.
        migrateJaapToSharedPreferences();

        historydata = new ArrayList<>();

        xAxisLabels = new ArrayList<>();
        // Blank label for x = 0, where getMonthlyJaapCount puts a zero starting point.
        xAxisLabels.add("");
        xAxisLabels.add("Jan");
        xAxisLabels.add("Feb");
        xAxisLabels.add("Mar");
        xAxisLabels.add("Apr");
        xAxisLabels.add("May");
        xAxisLabels.add("Jun");
        xAxisLabels.add("Jul");
        xAxisLabels.add("Aug");
        xAxisLabels.add("Sep");
        xAxisLabels.add("Oct");
        xAxisLabels.add("Nov");
        xAxisLabels.add("Dec");


        lineChart = findViewById(R.id.barChart);
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getDescription().setEnabled(false);
        LimitLine limitLine = new LimitLine(0f, "");
        limitLine.setLineColor(Color.RED);
        lineChart.getAxisLeft().addLimitLine(limitLine);
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(xAxisLabels);
        lineChart.getXAxis().setValueFormatter(formatter);
        lineChart.getXAxis().setLabelCount(11);
        lineChart.getAxisLeft().setLabelCount(12);


        // Loads the current year's totals off the UI thread; the chart is filled later by the
        // posted Runnable, possibly after onCreate returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMonthlyJaapCount();
            }
        }).start();

        YAxis leftAxis = lineChart.getAxis(YAxis.AxisDependency.LEFT);
        leftAxis.setStartAtZero(true);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setDrawGridLines(true);
        lineChart.getXAxis().setDrawGridLines(true);

        // Reads sankalp.txt on the UI thread, so the target is usually set before the user can
        // enter a count.
        fetchSankalp();

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A blank or non-numeric entry throws NumberFormatException here, and the
                    // empty catch swallows it: nothing is saved, and the field and keyboard stay
                    // as they are. Negative numbers parse and are added like any other.
                    final int jaap = Integer.parseInt(((EditText) findViewById(R.id.jaap_number)).getText().toString());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Taken from this month's stored total before the new count is added,
                            // whichever year is shown, so the congratulations dialog appears only
                            // on the entry that reaches the sankalp, not on later entries.
                            boolean isSankalpCompletedBegin =
                                    (getSharedPreferences("jaap_counter", Context.MODE_PRIVATE).getInt(Calendar.getInstance().get(Calendar.YEAR) + "_" + (Calendar.getInstance().get(Calendar.MONTH) + 1), 0) >= sankalp);

                            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
                            // Refreshed just before the key is built, so the read and the write
                            // below use the same current year and month.
                            calendar = Calendar.getInstance();
                            SharedPreferences jaap_counter =
                                    getSharedPreferences("jaap_counter", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = jaap_counter.edit();
                            // Read, add, write on the month key: a stored 108 plus an entry of 27
                            // writes 135. An absent key counts as 0.
                            editor.putInt(calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1),
                                    jaap + jaap_counter.getInt(calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1), 0)
                            );
                            // apply updates the in-memory preferences at once and writes to disk
                            // later, so the reload and the check that follow already see the new
                            // total.
                            editor.apply();

                            // Reloads the shown year; the completion check below reads this
                            // month's new total from the preferences.
                            getMonthlyJaapCount();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isSankalpCompletedBegin) {
                                        // Shows the dialog only for the entry that crosses the
                                        // target. With sankalp 1000, a stored 980 plus 30 gives
                                        // 1010: the check taken before was false and this one is
                                        // true.
                                        if (jaap_counter.getInt(calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1), 0) >= sankalp) {
                                            //congratulatins
                                            Dialog dialog = new Dialog(JaapActivity.this);
                                            dialog.setContentView(R.layout.dialog_sankalp_congratulations);
                                            // Stretches the dialog window to full width, with its
                                            // height fitted to the content.
                                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    }

                                    // After a positive entry the view jumps back to the current
                                    // year and reloads it, so the new total is visible even if an
                                    // earlier year was shown.
                                    if (jaap > 0) {
                                        year = Calendar.getInstance().get(Calendar.YEAR);
                                        ((TextView) findViewById(R.id.current_year)).setText("" + year);
                                        (new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getMonthlyJaapCount();
                                            }
                                        })).start();
                                    }
                                }
                            });
                        }
                    }).start();
                    ((EditText) findViewById(R.id.jaap_number)).setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {

                }
            }
        });

        ((EditText) findViewById(R.id.jaap_number)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard runs the button's click handler, so both paths
                // parse and save the same way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.done).callOnClick();
                    return true;
                }
                return false;
            }
        });

        ((EditText) findViewById(R.id.et_sankalp)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the sankalp field goes through the same two-state button handler as
                    // a tap.
                    findViewById(R.id.btn_sankalp).callOnClick();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_sankalp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button with two states. While the edit field is hidden, a tap opens the
                // field and relabels the button OK; otherwise the tap saves the value typed.
                if (findViewById(R.id.et_sankalp).getVisibility() != View.VISIBLE) {
                    findViewById(R.id.et_sankalp).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_sankalp).setVisibility(View.GONE);
                    findViewById(R.id.et_sankalp).requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(findViewById(R.id.et_sankalp), InputMethodManager.SHOW_IMPLICIT);
                    ((Button) findViewById(R.id.btn_sankalp)).setText("OK");
                } else {
                    try {
                        String newSankalp = ((EditText) findViewById(R.id.et_sankalp)).getText().toString();
                        // Parsed only to reject non-numbers, which jump to the empty catch. The
                        // raw text is what gets written, so "0500" is stored as typed and later
                        // read back as 500.
                        Integer.parseInt(newSankalp);
                        // MODE_PRIVATE overwrites sankalp.txt, so the file holds only the latest
                        // target.
                        FileOutputStream fos = openFileOutput("sankalp.txt", Context.MODE_PRIVATE);
                        fos.write((newSankalp + "\n").getBytes());
                        fos.close();
                        ((Button) findViewById(R.id.btn_sankalp)).setText("Set Sankalp");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Rereads the file to update sankalp, the label and the button, and to
                        // hide the edit field again.
                        fetchSankalp();
                    } catch (Exception e) {

                    }

                }
            }
        });
        ((TextView) findViewById(R.id.current_year)).setText("" + year);
        Toolbar myChildToolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(myChildToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.next_year)).setText(">");
        ((TextView) findViewById(R.id.previous_year)).setText("<");

        findViewById(R.id.next_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No year later than the current one is shown. On reaching it, the next arrow
                // switches to the #909090 colour, the one it starts with.
                if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                    return; //current year;
                }
                ((TextView) findViewById(R.id.previous_year)).setTextColor(Color.BLACK);
                year++;
                if (year == Calendar.getInstance().get(Calendar.YEAR))
                    ((TextView) findViewById(R.id.next_year)).setTextColor(Color.parseColor("#909090"));

                ((TextView) findViewById(R.id.current_year)).setText("" + year);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getMonthlyJaapCount();
                    }
                })).start();
            }
        });

        findViewById(R.id.previous_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Years can be stepped down as far as 0; at 0 the previous arrow takes the #909090
                // colour.
                if (year == 0) {
                    return; // last year
                }
                year--;
                if (year == 0)
                    ((TextView) findViewById(R.id.previous_year)).setTextColor(Color.parseColor("#909090"));

                ((TextView) findViewById(R.id.next_year)).setTextColor(Color.BLACK);

                ((TextView) findViewById(R.id.current_year)).setText("" + year);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getMonthlyJaapCount();
                    }
                })).start();
            }
        });
    }

    /**
     * Folds an older text file for the current year, named "<year>txt" without a dot, into the
     * preferences and then deletes it. Each line reads "<epoch millis> <count>": the time picks
     * the year_month key, and the count is added to the total already stored there. For example, a
     * line whose time falls in March of year Y with count 50 adds 50 to key "Y_3".
     */
    private void migrateJaapToSharedPreferences() {
        //If jaap counter file exists then do conversion
        File file = new File(getFilesDir(), (Calendar.getInstance().get(Calendar.YEAR) + "txt"));
        if (!file.exists()) {
            return;
        }

        SharedPreferences jaap_counter = getSharedPreferences("jaap_counter", Context.MODE_PRIVATE);
        SharedPreferences.Editor jaap_counter_editor = jaap_counter.edit();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput((Calendar.getInstance().get(Calendar.YEAR) + "txt"))));
            monthlyJaapCount = new int[12];

            String line = "";
            while ((line = br.readLine()) != null) {
                calendar.setTimeInMillis(Long.parseLong(line.substring(0, line.indexOf(' '))));
                jaap_counter_editor.putInt(calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1),
                        Integer.parseInt(line.substring(line.indexOf(' ') + 1)) +
                                jaap_counter.getInt(calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1), 0)
                );
                // Applied after every line. Because apply updates memory at once, the next getInt
                // sees the earlier lines' totals, so two lines in the same month add up.
                jaap_counter_editor.apply();
            }
            br.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //delete
        file.delete();
    }

    /**
     * Resets the sankalp area to its unset text with the label showing, then reads the first line
     * of sankalp.txt. A missing file throws FileNotFoundException, which the outer catch takes,
     * leaving the unset text and sankalp unchanged. An empty file yields null, and parsing it
     * fails with NumberFormatException in the inner catch.
     */
    private void fetchSankalp() {
        try {
            ((TextView) findViewById(R.id.tv_sankalp)).setText("You haven't set any sankalp");
            findViewById(R.id.et_sankalp).setVisibility(View.GONE);
            findViewById(R.id.tv_sankalp).setVisibility(View.VISIBLE);
            String sankalpString;
            FileInputStream fis = openFileInput("sankalp.txt");
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                sankalpString = br.readLine();
                br.close();
                sankalp = Integer.parseInt(sankalpString);
                // The text treats zero or negative targets as unset, but sankalp keeps the parsed
                // value for the completion checks.
                if (sankalp > 0) {
                    ((Button) findViewById(R.id.btn_sankalp)).setText("Edit sankalp");
                    ((EditText) findViewById(R.id.et_sankalp)).setText("" + sankalp);
                    ((TextView) findViewById(R.id.tv_sankalp)).setText("Your sankalp = " + sankalp);
                } else {
                    ((TextView) findViewById(R.id.tv_sankalp)).setText("You haven't set any sankalp");
                }
                findViewById(R.id.et_sankalp).setVisibility(View.GONE);
                findViewById(R.id.tv_sankalp).setVisibility(View.VISIBLE);
            } catch (NumberFormatException | IOException | NullPointerException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one blue dataset from the given entries, shows each point's value as a whole number,
     * and replaces the chart's data; invalidate redraws it. Only the posted Runnable calls it, so
     * it runs on the UI thread.
     */
    private void setLineChart(ArrayList<Entry> monthlyData) {
        lineChart.setNoDataText("No Jaap counted so far");
        LineDataSet dataSet = new LineDataSet(monthlyData, "Jaap");
        dataSet.setColor(Color.BLUE);
        dataSet.setCircleColor(Color.BLUE);
        dataSet.setLineWidth(1.5f);
        dataSet.setValueTextSize(10f);
        this.monthlyData = monthlyData;

        LineData lineData = new LineData(dataSet);
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The cast truncates, so a value of 12.0 is shown as 12.
                return String.valueOf((int) value);
            }
        });

        lineChart.setData(lineData);
        lineChart.invalidate(); // refresh
    }

    /**
     * Reads the twelve totals on the calling thread, which is a worker thread for every caller
     * except clearData, then builds the entries in a Runnable posted to the UI thread.
     */
    private void getMonthlyJaapCount() {
        // Each call fills an array of its own for the year shown when it starts, and its chart
        // update is dropped if another year is shown by then.
        final int[] monthlyJaapCount = new int[12];
        final int shownYear = year;

        calendar = Calendar.getInstance();

        SharedPreferences jaap_counter = getSharedPreferences("jaap_counter", Context.MODE_PRIVATE);

        for (int i = 0; i < 12; i++) {
            monthlyJaapCount[i] = jaap_counter.getInt(shownYear + "_" + (i + 1), 0);
        }
        this.monthlyJaapCount = monthlyJaapCount;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shownYear != year)
                    return;
                ArrayList<Entry> monthlyData = new ArrayList<>();
                // A zero point at x = 0 before January, lined up with the blank first label.
                monthlyData.add(new Entry(0.0f, 0));
                boolean hasData = false;
                for (int i = 0; i < 12; i++) {
                    // hasData becomes true once any month is positive. With all twelve months at
                    // zero, the chart is hidden and the no-data view is shown instead.
                    if(hasData || (monthlyJaapCount[i]>0)) hasData = true;
                    monthlyData.add(new Entry(i + 1, monthlyJaapCount[i]));
                }
                findViewById(R.id.no_data_available).setVisibility(hasData?View.GONE:View.VISIBLE);
                findViewById(R.id.barChart).setVisibility(hasData?View.VISIBLE:View.GONE);

                setLineChart(monthlyData);
            }
        });
    }

    /**
     * commit writes synchronously, so the reload that follows reads the emptied preferences. The
     * clear removes every year's totals, not just the shown year, and leaves sankalp.txt
     * untouched.
     */
    public void clearData(View view) {
        getSharedPreferences("jaap_counter", Context.MODE_PRIVATE).edit().clear().commit();
        getMonthlyJaapCount();
    }
}
