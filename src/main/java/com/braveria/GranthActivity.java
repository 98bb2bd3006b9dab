/*
 * Shows a tabbed screen. prepareViewPager fills a pager adapter with one fragment per tab, then
 * the TabLayout is bound to the pager and takes its tab labels from getPageTitle. Three
 * AudioVideoFragment tabs are always added: two audio collections and one video collection. A
 * PdfFragment tab for "books" is added only when the "mode" extra is absent or equals
 * Constants.MODE_DOWNLOAD, and every fragment receives that same mode. The toolbar stands in for
 * the action bar and shows an up arrow, and pressing it acts as back.
 */
package com.braveria;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class GranthActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dhun);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The pager gets its adapter here, before the tabs are bound below, so binding can read
        // the pages and titles at once.
        prepareViewPager(viewPager);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Granth");

        Toolbar myChildToolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(myChildToolbar);
        // Valid only after setSupportActionBar, which makes the toolbar the bar that
        // getSupportActionBar returns.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void prepareViewPager(ViewPager viewPager) {
        MainAdapter adapter = new MainAdapter(getSupportFragmentManager());
        // Pages are added in tab order, and each title is stored at the same index as its
        // fragment.
        adapter.addFragment(AudioVideoFragment.newInstance("bhaktiprakashs", Constants.CONTENT_TYPE_AUDIO, getIntent().getStringExtra("mode")), "Bhaktiprakash");
        adapter.addFragment(AudioVideoFragment.newInstance("ramayansars", Constants.CONTENT_TYPE_AUDIO, getIntent().getStringExtra("mode")), "Ramayansar");
        adapter.addFragment(AudioVideoFragment.newInstance("granth_videos", Constants.CONTENT_TYPE_VIDEO, getIntent().getStringExtra("mode")), "Video");
        String mode = getIntent().getStringExtra("mode");
        // A null mode counts as download mode, so a launch without the extra also gets the Books
        // tab; any other mode leaves three pages.
        if (mode == null || mode.equals(Constants.MODE_DOWNLOAD)) {
            adapter.addFragment(PdfFragment.newInstance("books", getIntent().getStringExtra("mode")), "Books");
        }
        viewPager.setAdapter(adapter);
    }
    /**
     * Keeps fragments and titles in two parallel lists indexed by page position. addFragment
     * appends to both so they always have the same length, which getItem, getPageTitle and
     * getCount rely on.
     */
    class MainAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        public MainAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        /**
         * Returns the list field itself, so changes made by a caller reach getPageTitle.
         */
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
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and is handled as back, so it returns to
        // whatever screen is underneath.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
