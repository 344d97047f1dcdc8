/*
 * Backs a ViewPager where each page is one Fragment from mFragments, with an optional title from
 * mPageTitle at the same index. Both setters store the list passed in and call
 * notifyDataSetChanged, so fragments and titles can be set in either order.
 */
package com.weldario.app.unit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 下载管理的 ViewPager 适配器：每页一个 Fragment（信纸、各主题），页标题给标签栏显示
 */
public class DownloadPageAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private ArrayList<String> mPageTitle = new ArrayList<String>();

    public DownloadPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragment(ArrayList<Fragment> fragments) {
        // The caller's list is kept as is, not copied; it must not be null, since getCount reads
        // its size.
        mFragments = fragments;
        notifyDataSetChanged();
    }

    public void setPageTitle(ArrayList<String> pageTitle) {
        mPageTitle = pageTitle;
        notifyDataSetChanged();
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
        // Pages with no matching title get an empty string, so there can be fewer titles than
        // fragments.
        return position < mPageTitle.size() ? mPageTitle.get(position) : "";
    }
}
