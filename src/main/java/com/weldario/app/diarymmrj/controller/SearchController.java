/*
 * Adapts the shared search screen for diaries. It sets the search hint, hides the page indicator,
 * locks the pager against swiping and makes the content background transparent, so the screen acts
 * as a single search page. No data or listeners are added here.
 */
package com.weldario.app.diarymmrj.controller;

import android.annotation.SuppressLint;
import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.mark.common.base.BaseController;

public class SearchController extends BaseController {

	SearchActivity mActivity;

	public SearchController(SearchActivity act) {
		super(act);
	}
    @Override
    public void onClick(View view) {
    }

	/**
	 * Context.getColor(int), used at the end of this method, exists only from API level 23, and
	 * that is the lint check being suppressed.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// Reads the fragment-activity reference, not currAct, so the base class must hold the
		// SearchActivity there.
		mActivity = (SearchActivity) currFragAct;
		mActivity.et_search.setHint(R.string.search_hint_diary);

		mActivity.search_indicator.setVisibility(View.GONE);
		//设置ViewPager不可左右滑动
		mActivity.search_pager.setScanScroll(false);
		//设置背景透明色
		mActivity.rl_content_bg.setBackgroundColor(mActivity.getColor(R.color.transparent));		
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEventListener() {

	}

	
}
