/*
 * Adds a new note from the template editor. setCurrentDataInfo builds a JsonDataInfo from a draft
 * when mDataId names one, or an empty one otherwise, then fills the notebook name and tag views
 * and defaults the creation time. On submit it either auto-saves or adds the note asynchronously
 * and opens the resulting note.
 */
package com.weldario.app.note.controller;

import android.text.TextUtils;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;

public class WebTemplateEditorAddController extends WebTemplateEditorBaseController {

	public WebTemplateEditorAddController(BaseActivity act) {
		super(act);
	}

	@Override
	public void setCurrentDataInfo() {
		currentJsonInfo = initJsonDataInfo(mActivity.mDataId);
		// 加载笔记本数据
		NoteBookInfo notebookInfo = NotebookManager.getNoteBookInfo(mActivity.mBookId);
		if (notebookInfo != null && notebookInfo.bookname != null) {
			mActivity.my_notebook_name.setText(notebookInfo.bookname);
		}
		// 设置标签栏的值
		if (!TextUtils.isEmpty(mActivity.tagName)) {
			mActivity.my_tags.setText(mActivity.tagName);
			// The count shown is the size of tagList, not a count parsed from tagName.
			mActivity.tv_tag_num.setText("" + mActivity.tagList.size());
		}
		// A negative createTime is treated as unset and replaced with the current time in
		// milliseconds.
		if (mActivity.createTime < 0) {
			mActivity.createTime = System.currentTimeMillis();
		}
	}

	/**
	 * The result is never null: an empty id, or an id with no matching draft, yields an empty
	 * JsonDataInfo.
	 */
	private JsonDataInfo initJsonDataInfo(String mDataId) {
		NoteDataInfo dataInfo;
		JsonDataInfo infoObj = null;
		if (!TextUtils.isEmpty(mDataId)) {
			dataInfo = DraftManager.getDraftDataById(mDataId);
			if (dataInfo != null) {
				infoObj = new JsonDataInfo();
				infoObj.init(dataInfo);
			} else {
				infoObj = new JsonDataInfo();
			}
		} else {
			infoObj = new JsonDataInfo();
		}
		return infoObj;
	}

	@Override
	protected void setDataToView() {
		mActivity.editorManager.initLoadTemplate(mActivity.mBaseThemeName, mActivity.mThemeName);
		mActivity.editorManager.setTemplateLayout(mActivity.layout_edit_template);
	}

	private void saveData() {
		NoteManager.asyncAddNoteData(currentJsonInfo, new ICallBack() {

			@Override
			public void onSuccess(final Object... msg) {
				// The callback may arrive off the UI thread, so navigation is posted with
				// runOnUiThread; msg[0] must be the new note's id as a String.
				mActivity.dismissSaveDialog();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goToNoteView((String) msg[0]);
					}
				});

			}

			@Override
			public void onFailed(Object... msg) {
				// Failure only shows a toast asking the user to save again.
				CommUtils.showToast(mActivity.getResources().getString(R.string.note_save_again));
			}
		});
	}

	@Override
	public void submitInfo2NoteManager() {
		// The static isAutoSaved flag selects autoSaveNote, which does not navigate away;
		// otherwise saveData adds the note and opens it on success.
		if (WebTemplateEditActivity.isAutoSaved) {
			NoteManager.autoSaveNote(currentJsonInfo);// 自动保存
		} else {
			saveData();
		}
	}
}
