/*
 * Narrows the parent screen to a single Audio page whose node key is the "type" extra instead of a
 * fixed name, forwards the "mode" extra unchanged, and retitles the toolbar.
 */
package com.braveria;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Bhajans: one Audio list from the node that the "type" extra names; built like AmritvaniActivity.
 */
public class BhajanActivity extends AmritvaniActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent builds the layout first, so the toolbar title view exists before it is set.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Bhajans");
    }

    @Override
    protected void prepareViewPager(ViewPager viewPager) {
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
        // Only one page is added, so the tab strip holds the one "Audio" tab.
        mainAdapter.addFragment(AudioVideoFragment.newInstance(getIntent().getStringExtra("type"), Constants.CONTENT_TYPE_AUDIO, getIntent().getStringExtra("mode")), "Audio");
        viewPager.setAdapter(mainAdapter);
    }
}
