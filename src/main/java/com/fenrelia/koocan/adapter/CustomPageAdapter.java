/*
 * Pages through the fragments a caller supplies, in list order, with each title taken from the
 * same index in the titles list. Both lists are held by reference, and the page count comes only
 * from the fragments list. As a FragmentStatePagerAdapter it may destroy off-screen pages, keep
 * only their saved state, and call getItem again later.
 */
package com.fenrelia.koocan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 选集分页适配器：每次重建时使用新的页面实例
 */
public class CustomPageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> mFragments;
    private ArrayList<String> mTitles;

    public CustomPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by page position, so the list needs at least as many entries as there
        // are fragments.
        return mTitles.get(position);
    }
}
