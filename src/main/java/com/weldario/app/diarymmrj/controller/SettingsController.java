/*
 * Keeps a typed reference to the settings screen once initView runs; every other hook is empty.
 */
package com.weldario.app.diarymmrj.controller;

import android.view.View;

import com.weldario.app.unit.activity.SettingsActivity;
import com.weldario.mark.common.base.BaseController;

public class SettingsController extends BaseController {

	private SettingsActivity mActivity;

    public SettingsController(SettingsActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		// The cast requires the base class's current activity to be a SettingsActivity.
		mActivity = (SettingsActivity) currAct;
	}

	@Override
	protected void initData() {

	}
	
	@Override
	protected void initEventListener() {

	}

    @Override
    public void onClick(View view) {
    }
}
