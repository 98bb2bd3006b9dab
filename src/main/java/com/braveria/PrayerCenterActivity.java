package com.braveria;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The prayer centres of the "prayer_centres" node. Built like AmritvaniActivity, whose pager
 * adapter it reuses, with the tabs hidden.
 */
public class PrayerCenterActivity extends AmritvaniActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Prayer Centres");
        findViewById(R.id.tabs).setVisibility(View.GONE);
    }

    @Override
    protected void prepareViewPager(ViewPager viewPager) {
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
        mainAdapter.addFragment(PrayerCenterFragment.newInstance("prayer_centres"), "Prayer Centres");
        viewPager.setAdapter(mainAdapter);
    }
}
