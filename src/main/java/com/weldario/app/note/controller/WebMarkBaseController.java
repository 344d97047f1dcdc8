/*
 * Drives the shared save flow for a web-based mark editor hosted in WebCollectEditorActivity.
 * initView binds the activity, registers a script bridge on the editor WebView and calls initData,
 * which asks the subclass to load the record into the static currentMarkDataInfo. Pressing save
 * asks the editor for its content; the page answers through GetHtmlJson, and saveNote then runs on
 * a background task. saveNote copies the activity's fields into the record, reads title and
 * description from the content, raises reload flags and hands off to the subclass's
 * submitInfo2NoteManager.
 */
package com.weldario.app.note.controller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.CollectMarkListActivity;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.app.note.activity.WebCollectEditorActivity;
import com.weldario.app.note.fragment.NoteViewFragment;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 收藏标注编辑和新增的通用操作Controller
 */
public abstract class WebMarkBaseController extends BaseController {

	/**
	 * Set only in initView by casting currAct, so every other method assumes initView has already
	 * run and that the host is a WebCollectEditorActivity.
	 */
	public WebCollectEditorActivity mActivity;
	/**
	 * Static, so it is shared by every controller instance; subclasses fill it in
	 * setCurrentDataInfo and saveNote stops early when it is still null.
	 */
	public static MarkDataInfo currentMarkDataInfo;

	public WebMarkBaseController(BaseActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		mActivity = (WebCollectEditorActivity) currAct;
		// Page script reaches the GetHtmlJson instance under the name getHtmlJson; this must be
		// registered before the page answers a save request.
		mActivity.dwv_diary_view.addJavascriptInterface(new GetHtmlJson(), "getHtmlJson");
		initData();
	}

	@Override
	protected void initEventListener() {
		mActivity.tv_note_save.setOnClickListener(this);// 保存
		mActivity.tv_exit.setOnClickListener(this);// 退出
		mActivity.iv_back_to_last_operate.setOnClickListener(this);// 返回上一步操作
		mActivity.iv_go_to_next_operate.setOnClickListener(this);// 进入下一步操作
	}

	protected void setDataToView() {

	}

	@Override
	protected void initData() {
		setCurrentDataInfo();
	}

	/**
	 * 初始化数据
	 */
	public abstract void setCurrentDataInfo();

	@TargetApi(16)
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_note_save) {
			// Nothing is returned here; the content comes back later through
			// GetHtmlJson.getHtmlJson.
			mActivity.editorManager.getHtmlForEditor();// js会回调
		} else if (id == R.id.tv_exit) {
			mActivity.showExitDialog();
		} else if (id == R.id.iv_back_to_last_operate) {
			mActivity.editorManager.backToLastOperate();
		} else if (id == R.id.iv_go_to_next_operate) {
			mActivity.editorManager.goToNextOperate();
		}
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		// This is the only message handled here, and it routes to setDataToView, which subclasses
		// override.
		case 1001:
			setDataToView();
			break;
		}
	}

	class GetHtmlJson {
		@JavascriptInterface
		public void getHtmlJson(final String html) {
			if (html == null) {
				CommUtils.showToast(mActivity.getResources().getString(R.string.sorry_save_failure_try_again));
				return;
			}
			AsyncTaskUtils.execute(new Runnable() {
				public void run() {
					saveNote(html);
				}
			});
		}
	}

	/**
	 * 保存
	 * 
	 * @param html
	 */
	private void saveNote(String html) {
		if (currentMarkDataInfo == null) {
			MobclickAgent.reportError(CommUtils.getContext(), "收藏标注保存的currentJsonInfo对象为空了");
			return;
		}
		if (html == null) {
			MobclickAgent.reportError(CommUtils.getContext(), "收藏标注保存的html为空了");
			return;
		}
		currentMarkDataInfo.dataContent = html;
		currentMarkDataInfo.createTime = mActivity.createTime;
		// originalId and contentId are overwritten only when the activity has a non-null value;
		// otherwise the record keeps what it already had.
		if (mActivity.originalId != null) {
			currentMarkDataInfo.originalId = mActivity.originalId;
		}
		if (mActivity.commentId != null) {
			currentMarkDataInfo.contentId = mActivity.commentId;
		}
		currentMarkDataInfo.ntype = mActivity.baseName;
		currentMarkDataInfo.templateName = mActivity.digestName;
		// A parse failure only shows a toast; saving still continues with whatever title and
		// description the record held before.
		paserJson(html);
		// Both flags are raised before submitting, so the list screen and the note view reload
		// after any save attempt that gets this far.
		CollectMarkListActivity.shoud_load_agin_mark_list = true;// 设置应该重新加载列表
		NoteViewFragment.should_async_save_favorite = true;
		submitInfo2NoteManager();
	}

	/**
	 * 解析Json
	 * 
	 * @param html
	 */
	private void paserJson(String html) {
		try {
			JSONObject jsonObject = new JSONObject(html);
			// Only keys that are present are copied; for example {"yinji_title":"A"} sets
			// dataTitle to "A" and leaves dataDescribe unchanged.
			if (jsonObject.has("yinji_describe")) {
				currentMarkDataInfo.dataDescribe = jsonObject.getString("yinji_describe");
			}
			if (jsonObject.has("yinji_title")) {
				currentMarkDataInfo.dataTitle = jsonObject.getString("yinji_title");
			}
		} catch (Exception e) {
			CommUtils.showToast(mActivity.getResources().getString(R.string.save_failure));
		}
	}

	/**
	 * 提交数据到NoteManager中
	 */
	public abstract void submitInfo2NoteManager();

	/***
	 * 跳转到标注详情
	 */
	protected void goToNoteView() {
		Intent intent = new Intent(mActivity, MarkViewActivity.class);
		// Uses the same "markinfo" key that the edit controller reads, and finishes the editor so
		// it is not left on the back stack.
		intent.putExtra("markinfo", currentMarkDataInfo);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
}
