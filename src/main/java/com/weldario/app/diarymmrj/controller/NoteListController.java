/*
 * Controller for the note list screen. initView hides the template icon and the sort title, and
 * initEventListener wires the floating button. A throttled click logs an analytics event and calls
 * the activity's goToDiaryTheme.
 */
package com.weldario.app.diarymmrj.controller;

import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * NoteListActivity业务类
 */
public class NoteListController extends BaseController {

	private NoteListActivity mActivity;

	public NoteListController(NoteListActivity act) {
		super(act);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.multiple_actions:
				// When isCheckClickTime returns false, both the analytics event and the navigation
				// are skipped.
				if (CommUtils.isCheckClickTime()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "列表页");
					MobclickAgent.onEvent(mActivity, "点击浮纽记事", map);

					mActivity.goToDiaryTheme();
				}
				break;
		}
	}

	/**
	 * initView 用于定义初始化界面
	 */
	@Override
	protected void initView() {
		mActivity = (NoteListActivity) currAct;
		mActivity.iv_template.setVisibility(View.GONE);
		mActivity.tv_sort_title.setVisibility(View.GONE);
	}

	/**
	 * initData 用于初始化部分数据
	 */
	@Override
	protected void initData() {

	}

	/**
	 * Sets the template icon to GONE, the same state initView leaves it in.
	 */
	public void setIconVisible() {
		mActivity.iv_template.setVisibility(View.GONE);
	}

	/**
	 * Hides the shortcut bubble.
	 */
	public void setShortCutBubble() {
		mActivity.iv_bubble.setVisibility(View.GONE);
	}

	@Override
	protected void initEventListener() {
		mActivity.multiple_actions.setOnClickListener(this);
	}
}
