/*
 * Configures the shared notebook screen for creating a new diary: once the view is set up it shows
 * the new-diary title and the name-field hint, and it adds no click handling, data or listeners.
 */
package com.weldario.app.diarymmrj.controller;

import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.mark.common.base.BaseController;

public class NotebookAddController extends BaseController {

	NotebookActivity mActivity;

	public NotebookAddController(NotebookActivity act) {
		super(act);
	}
    @Override
    public void onClick(View view) {
    }

	@Override
	protected void initView() {
		// The cast requires the base class's current activity to be a NotebookActivity, and
		// mActivity stays null until initView runs.
		mActivity = (NotebookActivity) currAct;
		mActivity.tv_page_title.setText(R.string.title_new_add_diary);
		mActivity.et_notebook_name.setHint(R.string.diary_name_hint);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEventListener() {

	}


}
