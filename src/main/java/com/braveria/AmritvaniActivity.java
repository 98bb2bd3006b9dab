/*
 * Hosts the Amritvani content as swipeable tabs under a toolbar whose up arrow goes back. The
 * "mode" intent extra is passed to every tab. The Audio and Video tabs always appear and are
 * backed by the amritvani_audios and amritvani_videos names. A PDF tab is added only when mode is
 * absent or is the download mode. MainAdapter keeps the pages in the order they were added.
 */
package com.braveria;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AmritvaniActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dhun);
        ViewPager viewPager = findViewById(R.id.viewpager);
        prepareViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Takes the tab labels from the adapter's getPageTitle, so it must run after
        // prepareViewPager has set the adapter.
        tabLayout.setupWithViewPager(viewPager);

        ((TextView) findViewById(R.id.toolbar_title)).setText("Shree Amritvani");
        setSupportActionBar(findViewById(R.id.myToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title text is shown in the custom toolbar_title view instead of the action bar's own
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void prepareViewPager(ViewPager viewPager) {
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());

        mainAdapter.addFragment(AudioVideoFragment.newInstance("amritvani_audios", Constants.CONTENT_TYPE_AUDIO, getIntent().getStringExtra("mode")), "Audio");
        mainAdapter.addFragment(AudioVideoFragment.newInstance("amritvani_videos", Constants.CONTENT_TYPE_VIDEO, getIntent().getStringExtra("mode")), "Video");
        
        String mode = getIntent().getStringExtra("mode");
        // A null mode counts as the normal online view, so PDFs appear there and in download mode
        // but not in playlist mode.
        if (mode == null || mode.equals(Constants.MODE_DOWNLOAD))
            mainAdapter.addFragment(PdfFragment.newInstance("amritvani_pdfs", getIntent().getStringExtra("mode")), "PDF");

        viewPager.setAdapter(mainAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * fragmentList and titleList are parallel lists: addFragment appends to both, so index i gives
     * a page and its tab label. Add pages before the adapter is set on the pager, because getCount
     * reads the list size.
     */
    class MainAdapter extends FragmentPagerAdapter {

        List<String> titleList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();

        public MainAdapter(final FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        public List<String> getTitleList() {
            return titleList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            return titleList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
