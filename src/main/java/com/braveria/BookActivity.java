package com.braveria;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * One PDF list: the node of the "dbName" extra in the "mode" extra's mode, titled by the "name"
 * extra. Built like AmritvaniActivity, whose pager adapter it reuses, with the tabs hidden.
 */
public class BookActivity extends AmritvaniActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.tabs).setVisibility(View.GONE);
    }

    @Override
    protected void prepareViewPager(ViewPager viewPager) {
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
        mainAdapter.addFragment(PdfFragment.newInstance(getIntent().getStringExtra("dbName"), getIntent().getStringExtra("mode")), getIntent().getStringExtra("name"));
        viewPager.setAdapter(mainAdapter);
    }
}
