/*
 * Hosts the main menu tabs in a ViewPager. onCreate builds one TabAdapter from paired arrays of
 * fragments and titles. The same adapter is reused by LoginRegisterActivity for its register tabs.
 * onOptionsItemSelected handles only the refresh item and leaves every other item to the
 * superclass.
 */
package com.app.mtechpay_mars.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.app.mtechpay_mars.R;
import com.app.mtechpay_mars.fragments.FragmentAngsuran;
import com.app.mtechpay_mars.fragments.FragmentLaporan;
import com.app.mtechpay_mars.fragments.FragmentSetting;
import com.app.mtechpay_mars.fragments.FragmentTabungan;

/**
 * Main menu after login: the Tabungan, Angsuran, Laporan and Setting tabs. The refresh item of the
 * shown tab rebuilds the options menu, and each tab reads its counts again there.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // With four pages, an offscreen limit of 3 keeps every tab alive from any position, so
        // tabs are not torn down when swiped away.
        viewPager.setOffscreenPageLimit(3);
        // Fragments and titles pair by index; the titles array must be at least as long as the
        // fragments array, because getCount uses only the fragments.
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(),
                new Fragment[]{new FragmentTabungan(), new FragmentAngsuran(), new FragmentLaporan(), new FragmentSetting()},
                new String[]{getString(R.string.tab_tabungan), getString(R.string.tab_angsuran),
                        getString(R.string.tab_laporan), getString(R.string.tab_setting)}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true means the fragments' own onOptionsItemSelected never sees the refresh
        // item.
        if (item.getItemId() == R.id.refresh) {
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tabs of a ViewPager, each a fragment with its title.
     */
    public static class TabAdapter extends FragmentPagerAdapter {
        /**
         * Held by reference; getItem hands back the same instance every time, and
         * FragmentPagerAdapter only calls it for a page it has not yet added.
         */
        private final Fragment[] fragments;
        private final String[] titles;

        public TabAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the array throws ArrayIndexOutOfBoundsException.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Also throws when titles is shorter than fragments.
            return titles[position];
        }
    }
}
