/*
 * Hands the pager its pages by position from two parallel lists that addFragment fills together,
 * so a title always sits at its fragment's index. All pages should be added before the adapter is
 * set on a pager, because getCount reads the list size. Each instance draws its own block of item
 * ids when it is constructed.
 */
package com.galdarex.home.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with their tab titles, in the order they are added.
 */
public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /** Adapters made so far: each takes its own item ids, so it never reattaches an earlier one's pages. */
    private static long adapters;
    /**
     * Each adapter's block starts at 1000 times its number: the third adapter made gives its pages
     * ids 3000, 3001 and so on. getItemId adds the position to this base.
     */
    private final long firstId = ++adapters * 1000;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentPagerAdapter(FragmentManager manager) {
        // With this behaviour only the page on screen is resumed; the pages beside it stay started
        // but not resumed.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return firstId + position;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
