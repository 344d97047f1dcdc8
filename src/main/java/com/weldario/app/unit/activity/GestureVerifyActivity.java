/*
 * Shows the gesture verification screen. onCreate reads launch flags from the intent and binds the
 * views into public fields. It then creates a GestureVerifyController, plus a second controller in
 * otherControllers when one is found by reflection under the app's package name. View clicks go to
 * the inherited onViewClick, and the back key is kept out of the base key handling.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.GestureVerifyController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.multiphoto.imageview.CircleImageView;

import java.lang.reflect.Constructor;

public class GestureVerifyActivity extends BaseActivity implements
		View.OnClickListener {


	public FrameLayout mGestureContainer;
	public TextView mTextTip;
	public TextView tv_re_login;
	public CircleImageView iv_login;
	public TextView text_user_name;

	/**
	 * Set from the cancle extra. The version details are read only when it is false, so
	 * newVersionUrl and versionInfo stay null otherwise.
	 */
	public boolean isCancel;
	public String newVersionUrl, versionInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_gesture_verify_unit);
		// With home set to true, the task moves to the background at once while creating this
		// screen carries on.
		boolean toBack = getIntent().getBooleanExtra("home", false);
		if (toBack) {
			moveTaskToBack(true);
		}
		isCancel = getIntent().getBooleanExtra("cancle", false);
		if (!isCancel) {
			newVersionUrl = getIntent().getStringExtra("newVersionUrl");
			versionInfo = getIntent().getStringExtra("versionInfo");
		}
		initViews();
		baseController = new GestureVerifyController(this);
		String packageName = getPackageName();
		if (!packageName.equals("")) {
			try {
				// Any failure to find, build or cast the class is printed and ignored, so
				// otherControllers stays unchanged.
				Class<?> clzz = Class.forName(packageName
						+ ".controller.GestureVerifyController");
				Constructor<?> con = clzz
						.getConstructor(GestureVerifyActivity.class);
				Object obj = con.newInstance(GestureVerifyActivity.this);
				otherControllers.add((BaseController) obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initViews() {

		mTextTip = (TextView) findViewById(R.id.text_tip);
		tv_re_login = (TextView) findViewById(R.id.tv_re_login);
		iv_login = (CircleImageView) findViewById(R.id.iv_login);
		text_user_name = (TextView) findViewById(R.id.text_user_name);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key returns false without calling super.onKeyDown, so the inherited handling
		// never sees it; every other key goes through super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = false;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Context getContext() {
		return this;
	}
}
