/*
 * Controller for the about screen. initView sets the title and logo, initEventListener wires the
 * privacy-policy row, and onClick opens that row's page in WebViewActivity.
 */
package com.weldario.app.diarymmrj.controller;

import android.content.Intent;
import android.view.View;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.unit.activity.AboutUsActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseController;

public class AboutUsController extends BaseController {

	AboutUsActivity mActivity;

	public AboutUsController(AboutUsActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		// mActivity is assigned only here, so initView must run before initEventListener or
		// onClick use it.
		mActivity = (AboutUsActivity) currAct;
		mActivity.tv_title.setText(R.string.title_about_diary);
		mActivity.iv_login.setImageResource(R.mipmap.ic_launcher);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEventListener() {
		mActivity.ll_privacy_policy.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.ll_privacy_policy){
			Intent intent = new Intent(mActivity, WebViewActivity.class);
			// The URL is the H5_BASE_URL resource with the agreement page path appended.
			intent.putExtra("dataUrl", mActivity.getResources().getString(R.string.H5_BASE_URL) + "htmlfile/diaryuseragreement/index.html");
			intent.putExtra("dataTitle", mActivity.getResources().getString(R.string.title_privacy_policy));
			mActivity.startActivity(intent);
		}
	}
}
