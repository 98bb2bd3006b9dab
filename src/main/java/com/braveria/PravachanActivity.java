/*
 * Gives the parent screen Audio and Video pages backed by the fixed nodes "pravachan_audios" and
 * "pravachan_videos". The caller's "mode" extra is forwarded to both pages, and the toolbar is
 * retitled after the parent's setup.
 */
package com.braveria;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Pravachans, with Audio and Video tabs; built like AmritvaniActivity, whose pager adapter it reuses.
 */
public class PravachanActivity extends AmritvaniActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super must run first so that toolbar_title exists when it is looked up.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Pravachan");
    }

    @Override
    protected void prepareViewPager(ViewPager viewPager) {
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
        mainAdapter.addFragment(AudioVideoFragment.newInstance("pravachan_audios", Constants.CONTENT_TYPE_AUDIO, getIntent().getStringExtra("mode")), "Audio");
        mainAdapter.addFragment(AudioVideoFragment.newInstance("pravachan_videos", Constants.CONTENT_TYPE_VIDEO, getIntent().getStringExtra("mode")), "Video");
        viewPager.setAdapter(mainAdapter);
    }
}
