/*
 * Shows the gesture-password edit screen and hands its work to controllers. onCreate reads the
 * requested operation from the launching intent and binds the views into public fields. It then
 * builds a GestureEditController with this activity and may add a second controller found by
 * reflection. Clicks on the back icon and the reset text go to the inherited onViewClick, so what
 * each click does is decided outside this class.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.GestureEditController;
import com.weldario.app.unit.view.gesture.LockIndicator;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

import java.lang.reflect.Constructor;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key whose int value picks the operation; callers pass one of the three
	 * constants below.
	 */
	public final static String GESTURE_TYPE = "gestureType";
	public static final int GESTURE_TYPE_CLOSE = 1;
	public static final int GESTURE_TYPE_SETTING = 2;
	public static final int GESTURE_TYPE_MODIFY = 3;

	public FrameLayout mGestureContainer;
	public TextView mTextTip;
	public TextView mTextReset;
	public LockIndicator mLockIndicator;
	/**
	 * Stays GESTURE_TYPE_SETTING when the launching intent has no GESTURE_TYPE extra, because
	 * onCreate uses the same default.
	 */
	public int mGestureOperateType = GESTURE_TYPE_SETTING;
	private ImageView iv_back;
	public TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_gesture_edit_unit);
		mGestureOperateType = getIntent().getIntExtra(GESTURE_TYPE,
				GESTURE_TYPE_SETTING);
		initView();
		baseController = new GestureEditController(this);
		String packageName = getPackageName();
		if (!packageName.equals("")) {
			try {
				// Looks for controller.GestureEditController under the running app's package name
				// and builds it through a public constructor that takes this activity. On success
				// the instance joins otherControllers; any failure (class missing, no such
				// constructor, wrong type) is only printed, and otherControllers stays as it was.
				Class<?> clzz = Class.forName(packageName
						+ ".controller.GestureEditController");
				Constructor<?> con = clzz
						.getConstructor(GestureEditActivity.class);
				Object obj = con.newInstance(GestureEditActivity.this);
				otherControllers.add((BaseController) obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setUpListeners();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mTextReset = (TextView) findViewById(R.id.text_reset);
		mTextReset.setClickable(false);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.set_hand_pwd);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
	}

	private void setUpListeners() {
		iv_back.setOnClickListener(this);
		mTextReset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}
}
