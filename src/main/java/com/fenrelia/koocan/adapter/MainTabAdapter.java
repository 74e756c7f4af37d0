/*
 * Serves the caller's fragments as tabs in list order, with each title at the same index in the
 * titles list, and keeps both lists by reference. As a FragmentPagerAdapter it keeps each created
 * page in the FragmentManager and only detaches pages that go off screen.
 */
package com.fenrelia.koocan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器：页面与标题一一对应，页面实例保持不变
 */
public class MainTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;
    private List<String> mListTitle;

    public MainTabAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> listTitle) {
        super(fm);
        mFragmentList = fragmentList;
        mListTitle = listTitle;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The count comes only from the fragment list, so every page index must also exist in the
        // title list.
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mListTitle.get(position);
    }
}
