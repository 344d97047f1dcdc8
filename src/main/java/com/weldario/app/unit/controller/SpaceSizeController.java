/*
 * Wires the space size screen: once initView has cast the activity, tapping the get-more-space row
 * opens WebViewActivity with a fixed channel tag and page address.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.SpaceSizeActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

public class SpaceSizeController extends BaseController{

	private SpaceSizeActivity mActivity;

	public SpaceSizeController(BaseActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		mActivity = (SpaceSizeActivity) currAct;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initEventListener() {

		mActivity.rl_get_more_space_size.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This is the only click handled; the channel tag and page address are passed as the
		// URL_Channel and dataUrl extras.
		if (id == R.id.rl_get_more_space_size) {
			// 跳转到网页
			Intent intent = new Intent(mActivity,
					WebViewActivity.class);
			intent.putExtra("URL_Channel",
					"fromGetMoreSpace");
			intent.putExtra("dataUrl", "https://m.vendor.example/sdk_userspace/index.php?client=android");
			mActivity.startActivity(intent);
		}
	}
	
	
}
