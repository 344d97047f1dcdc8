/*
 * Controller for the download management screen, which shows a single theme tab. initView sets the
 * page title and builds a one-fragment list with themeFrag. It then attaches a DownloadPageAdapter
 * to the view pager and binds the indicator to the pager.
 */
package com.weldario.app.diarymmrj.controller;

import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.unit.activity.DownloadManagementActivity;
import com.weldario.app.unit.adapter.DownloadPageAdapter;
import com.weldario.mark.common.base.BaseController;

import java.util.ArrayList;

/**
 * 下载管理业务类
 */
public class DownloadManagementController extends BaseController {
    private DownloadManagementActivity activity;

    public DownloadManagementController(DownloadManagementActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        // This controller reads currFragAct, not currAct.
        activity = (DownloadManagementActivity) currFragAct;
        String[] names = activity.getResources().getStringArray(R.array.letter_paper_name);
        activity.mPageTitle.clear();
        // Only the second entry of letter_paper_name is used, so the array needs at least two
        // items.
        activity.mPageTitle.add(0, names[1]);
        initFragment();
        initData();
    }

    private void initFragment() {
        activity.mTabFragment = new ArrayList<>();
        activity.mTabFragment.add(activity.themeFrag);
        activity.mFragAdapter = new DownloadPageAdapter(activity.getSupportFragmentManager());
        activity.mFragAdapter.setFragment(activity.mTabFragment);
        activity.mFragAdapter.setPageTitle(activity.mPageTitle);
        activity.viewPager.setAdapter(activity.mFragAdapter);
        // The indicator is bound after the pager has its adapter.
        activity.indicator.setViewPager(activity.viewPager);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {

    }

}
