/*
 * Sets up the download management screen. Four page titles from a string array and four fragments
 * from the activity go into one DownloadPageAdapter, which drives the ViewPager and its indicator.
 * The controller stores the lists and the adapter in the activity's fields and wires the back
 * button to onBackPressed.
 */
package com.weldario.app.unit.controller;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.DownloadManagementActivity;
import com.weldario.app.unit.adapter.DownloadPageAdapter;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;

import java.util.ArrayList;

public class DownloadManagementController extends BaseController {
    private DownloadManagementActivity activity;

    public DownloadManagementController(BaseFragmentActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        activity = (DownloadManagementActivity) currFragAct;
        // The array must hold at least four entries; inserting at indices 0 through 3 in turn
        // simply appends when the list starts empty.
        String[] titles = activity.getResources().getStringArray(R.array.letter_paper_name);
        activity.mPageTitle.add(0, titles[0]);
        activity.mPageTitle.add(1, titles[1]);
        activity.mPageTitle.add(2, titles[2]);
        activity.mPageTitle.add(3, titles[3]);
        // Runs after the titles are filled, because initFragment hands mPageTitle to the adapter.
        initFragment();
        initData();
    }

    private void initFragment() {
        // Fragment order matches the title order: the paper fragment first, then the three theme
        // fragments.
        activity.mTabFragment = new ArrayList<>();
        activity.mTabFragment.add(activity.paperFrag);
        activity.mTabFragment.add(activity.themeFrag);
        activity.mTabFragment.add(activity.themeFragPS);
        activity.mTabFragment.add(activity.themeFragArt);

        activity.mFragAdapter = new DownloadPageAdapter(activity.getSupportFragmentManager());
        activity.mFragAdapter.setFragment(activity.mTabFragment);
        activity.mFragAdapter.setPageTitle(activity.mPageTitle);
        // The pager gets its adapter before the indicator is attached, so the indicator is given a
        // pager that already has its pages.
        activity.viewPager.setAdapter(activity.mFragAdapter);
        //设置ViewPager关联到该Indicator上
        activity.indicator.setViewPager(activity.viewPager);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        activity.viewPager.addOnPageChangeListener(mPageChangeListener);
        // The back arrow behaves like the system back key through onBackPressed instead of
        // finishing the activity directly.
        activity.iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            activity.onBackPressed();
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
