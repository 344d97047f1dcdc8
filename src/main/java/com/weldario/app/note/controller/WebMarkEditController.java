/*
 * Edit variant: takes the existing MarkDataInfo from the "markinfo" intent extra, keeps its
 * creation time, and on save writes it with MarkDataManager.editMarkData, then opens the detail
 * view.
 */
package com.weldario.app.note.controller;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.manager.MarkDataManager;

/**
 * 收藏标注编辑Controller
 */
public class WebMarkEditController extends WebMarkBaseController {

	public WebMarkEditController(BaseActivity act) {
		super(act);
	}

	@Override
	public void setCurrentDataInfo() {
		currentMarkDataInfo = (MarkDataInfo) mActivity.getIntent().getSerializableExtra("markinfo");
		// The extra is assumed present; if it is missing, currentMarkDataInfo is null and this
		// dereference throws.
		mActivity.createTime = currentMarkDataInfo.createTime;
	}

	@Override
	public void submitInfo2NoteManager() {
		MarkDataManager.editMarkData(currentMarkDataInfo);
		goToNoteView();
	}

	@Override
	protected void setDataToView() {
		super.setDataToView();
		// Content goes in before the template loads with the record's ntype and templateName.
		mActivity.editorManager.setHtml(currentMarkDataInfo.dataContent);
		mActivity.editorManager.loadWriteTemplate(currentMarkDataInfo.ntype, currentMarkDataInfo.templateName);
	}
}
