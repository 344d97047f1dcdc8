/*
 * Controller for the calendar list screen that opens the note editor for the selected day. A
 * write-button click is throttled by isCheckClickTime and logged as an analytics event. It then
 * builds a fixed ThemeInfo on a background task and posts it as GET_THEME_LIST_SUCCESS. On the
 * main thread, downTheme checks that the theme page exists locally, requests a theme.js download
 * when that file is empty, and starts WebTemplateEditActivity.
 */
package com.weldario.app.diarymmrj.controller;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.worker.TemplateWorker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class CalendarListViewController extends BaseController {
	/**
	 * Message id that carries the built ThemeInfo from the background task to
	 * processMainHandleMessage.
	 */
	private static final int GET_THEME_LIST_SUCCESS = 10211;
	private CalendarListViewActivity mActivity;

	public CalendarListViewController(CalendarListViewActivity act) {
		super(act);
	}

	/**
	 * initView 用于定义初始化界面
	 */
	@Override
	protected void initView() {
		mActivity = (CalendarListViewActivity) currAct;
		mActivity.iv_template.setVisibility(View.GONE);
	}

	/**
	 * initData 用于初始化部分数据
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void initEventListener() {
		mActivity.iv_write_note.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_write_note:
				if (CommUtils.isCheckClickTime()) {
					HashMap<String, String> map= new HashMap<String,String>();
					map.put("type", "日历");
					MobclickAgent.onEvent(mActivity, "点击浮纽记事", map);
					goToEditTheme();
				}
				break;
		}
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
			case GET_THEME_LIST_SUCCESS:
				ThemeInfo themeInfo = (ThemeInfo) msg.obj;
				downTheme(themeInfo);
				break;
		}
	}

	/** 编辑模板 */
	private void goToEditTheme() {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				// The theme is fixed rather than fetched, and only these four fields are set.
				ThemeInfo themeInfo = new ThemeInfo();
				themeInfo.down_js = "https://www.diaryapp.example/SdkTheme/DiaryTheme/theme.js";
				themeInfo.down_url = "https://www.diaryapp.example/SdkTheme/DiaryTheme/DiaryOne.zip";
				themeInfo.theme_id = "DiaryTheme";
				themeInfo.letter_paper = "DiaryOne";

				sendMainHandlerMessage(GET_THEME_LIST_SUCCESS, themeInfo);
			}
		});
	}

	private void downTheme(ThemeInfo themeInfo) {
		// The page path is THEME_PATH/theme_id/letter_paper/index.html, here
		// THEME_PATH/DiaryTheme/DiaryOne/index.html.
		String path = ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id + File.separator + themeInfo.letter_paper + File.separator + "index.html";
		File file = new File(path);
		if (file.exists()) {
			// The theme.js download is requested only when online and the file exists with zero
			// length; a missing theme.js is not requested here. The editor opens whenever
			// index.html exists.
			if (CommUtils.hasInternet()) {
				File file2 = new File(ResourceManager.THEME_PATH + File.separator + themeInfo.theme_id, "theme.js");
				if (file2.exists()) {
					if (file2.length() == 0) {
						TemplateWorker.broadcastDownloadThemeJs(mActivity, themeInfo.theme_id, themeInfo.down_js);
					}
				}
			}
			loadThemeSuccess(themeInfo);
		} else {
			// Without the local page, the editor is not opened and a retry toast is shown.
			CommUtils.showToast(mActivity.getResources().getString(R.string.home_page_init_try_again));
		}
	}

	/** 开启记事本编辑界面 */
	private void loadThemeSuccess(ThemeInfo themeInfo) {
		Intent intentAdd = new Intent(mActivity, WebTemplateEditActivity.class);
		intentAdd.putExtra("isNew", true);
		intentAdd.putExtra("baseThemeName", themeInfo.theme_id);
		intentAdd.putExtra("themeName", themeInfo.letter_paper);
		intentAdd.putExtra("editorNewAddForNotebookList", "");
		intentAdd.putExtra("tagName", "");
		// createTime carries the time in milliseconds of the day selected in the calendar pager.
		intentAdd.putExtra("createTime", mActivity.cal_view_pager.getSelectedDayTimeInMillis());
		intentAdd.setPackage(mActivity.getPackageName());
		mActivity.startActivity(intentAdd);
	}
}
