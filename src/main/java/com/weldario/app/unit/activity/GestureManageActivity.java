/*
 * Lets the user turn the gesture password on or off, change it, and pick one of two gesture
 * styles. The screen is rebuilt in onResume through initData, so coming back from
 * GestureEditActivity shows the current enabled state. The checkbox and the modify row change
 * nothing here; they start GestureEditActivity with an operation type. The style icons, by
 * contrast, save the new type through UserManager at once.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

public class GestureManageActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back;
	private ImageView iv_gesture_senior;
	private ImageView iv_gesture_normal;
	private CheckBox cb_gesture;
	private LinearLayout ll_modify_gesture;
	private TextView tv_title;
	/**
	 * Cached result of getGestureState, refreshed on every resume; it picks which operation the
	 * checkbox starts and whether the modify row reacts.
	 */
	private boolean isGesture;
	private LinearLayout ll_content;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_gesture_manage);
		initView();
		// userInfo is first read in initData from onResume, which runs after onCreate, so fetching
		// it here is in time for the first render.
		userInfo = UserManager.getInstance().getUserInfo();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		iv_gesture_senior = (ImageView) findViewById(R.id.iv_gesture_senior);
		iv_gesture_normal = (ImageView) findViewById(R.id.iv_gesture_normal);
		cb_gesture = (CheckBox) findViewById(R.id.cb_gesture);
		ll_modify_gesture = (LinearLayout) findViewById(R.id.ll_modify_gesture);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		iv_back.setOnClickListener(this);
		iv_gesture_senior.setOnClickListener(this);
		iv_gesture_normal.setOnClickListener(this);
		cb_gesture.setOnClickListener(this);
		ll_modify_gesture.setOnClickListener(this);
	}

	private void initData() {
		isGesture = getGestureState();
		cb_gesture.setChecked(isGesture);
		if (isGesture) {
			ll_content.setVisibility(View.VISIBLE);
		} else {
			ll_content.setVisibility(View.GONE);
		}
		tv_title.setText(R.string.title_gesture);
		// A missing or empty style is set to gesture_senior and saved, so changeShow and the
		// toggle in onClick always get a value.
		if (userInfo.gestureType == null || userInfo.gestureType.isEmpty()) {
			userInfo.gestureType = "gesture_senior";
			UserManager.setGestureType(userInfo.gestureType);
		}
		changeShow(userInfo.gestureType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			onBackPressed();
		}
		// Either icon flips the style rather than selecting itself; tapping the already selected
		// senior icon also switches to gesture_normal.
		if (v.getId() == R.id.iv_gesture_senior
				|| v.getId() == R.id.iv_gesture_normal) {
			if (userInfo.gestureType.equals("gesture_senior")) {
				userInfo.gestureType = "gesture_normal";
			} else {
				userInfo.gestureType = "gesture_senior";
			}
			UserManager.setGestureType(userInfo.gestureType);
			changeShow(userInfo.gestureType);
		}
		if (v.getId() == R.id.cb_gesture) {
			Intent intent;
			// The checked state this tap leaves on the checkbox is not kept, because the next
			// onResume sets it again from getGestureState.
			if (!isGesture) {
				intent = new Intent(this, GestureEditActivity.class);
				intent.putExtra(GestureEditActivity.GESTURE_TYPE,
						GestureEditActivity.GESTURE_TYPE_SETTING);
			} else {
				intent = new Intent(this, GestureEditActivity.class);
				intent.putExtra(GestureEditActivity.GESTURE_TYPE,
						GestureEditActivity.GESTURE_TYPE_CLOSE);
			}
			startActivity(intent);
		}
		if (v.getId() == R.id.ll_modify_gesture) {
			// While the gesture is off, the modify row does nothing.
			if (isGesture) {
				Intent intent = new Intent(this, GestureEditActivity.class);
				intent.putExtra(GestureEditActivity.GESTURE_TYPE,
						GestureEditActivity.GESTURE_TYPE_MODIFY);
				startActivity(intent);
			}
		}
	}

	/**
	 * Any type other than gesture_senior, not only gesture_normal, marks the normal icon as
	 * selected.
	 */
	private void changeShow(String type) {
		if (type.equals("gesture_senior")) {
			iv_gesture_senior
					.setImageResource(R.mipmap.pic_icon_selected);
			iv_gesture_normal
					.setImageResource(R.mipmap.pic_icon_select_normal);
		} else {
			iv_gesture_senior
					.setImageResource(R.mipmap.pic_icon_select_normal);
			iv_gesture_normal
					.setImageResource(R.mipmap.pic_icon_selected);
		}
	}

	/**
	 * Returns true only when UserManager.isDidUser is false for the id saved under the userid
	 * preference and a non-empty gesture is stored. For example, a stored gesture still gives
	 * false when isDidUser returns true.
	 */
	private boolean getGestureState() {
		boolean gesture = false;
		String username = CommUtils
				.getPreference("userid");
		boolean did = UserManager.isDidUser(username);
		if (!did) {
			String ges = UserManager.getGesture();
			if (ges != null && !ges.equals("")) {
				gesture = true;
			}
		}
		return gesture;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
}
