/*
 * Checks the stored gesture pattern on the unlock screen. initView builds a GestureContentView
 * with the stored gesture and reacts through its checkedSuccess and checkedFail callbacks. Success
 * zeroes the persisted error counter and closes the screen, also clearing the gesture when
 * activity.isCancel is set. Each failure raises the counter, and at five the user goes to
 * SecuritySystemActivity or, with no phone or email, to a fresh login; onActivityResult then
 * closes the screen or logs in again based on that screen's result. The screen also shows the
 * user's name and avatar and offers relogin from a dialog.
 */
package com.weldario.app.unit.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.app.unit.view.gesture.GestureContentView;
import com.weldario.app.unit.view.gesture.GestureDrawline;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;

public class GestureVerifyController extends BaseController {
	private GestureVerifyActivity activity;
	private GestureContentView mGestureContentView;

	/**
	 * Local copy of the persisted error counter after a failure; UserManager keeps the real value.
	 */
	private int count;

	public GestureVerifyController(BaseActivity act) {
		super(act);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView() {
		activity = (GestureVerifyActivity) currAct;
		
		mGestureContentView = new GestureContentView(activity, true,UserManager.getGesture(), new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {

					}

					@Override
					public void checkedSuccess() {
						mGestureContentView.clearDrawlineState(0L);
						// When isCancel is set, a correct drawing also removes the stored gesture
						// instead of only unlocking.
						if(activity.isCancel){
							UserManager.setGesture("");
						}
						UserManager.setGestureError(0);
						activity.finish();
					}

					@Override
					public void checkedFail() {

						mGestureContentView.clearDrawlineState(500L);

						activity.mTextTip.setVisibility(View.VISIBLE);
						// The red avatar border marks the failed attempt alongside the tip text.
						activity.iv_login.setBorderColor(ContextCompat.getColor(activity,
								R.color.gesture_red));
						// Example: with 2 failures stored, count becomes 3, is saved and shown in
						// the tip.
						int times = UserManager.getGestureError();
						count = times;
						UserManager.setGestureError(++count);
						Vibrator vibrator = (Vibrator) activity
								.getSystemService(Context.VIBRATOR_SERVICE);
						long[] pattern = { 0, 50 };
						// Vibrates once for 50 ms with no delay; repeat index -1 means no repeat.
						vibrator.vibrate(pattern, -1);
						activity.mTextTip.setText(activity.getString(
								R.string.gesture_error_times, count));

						Animation shakeAnimation = AnimationUtils.loadAnimation(
								activity, R.anim.shake);
						activity.mTextTip.startAnimation(shakeAnimation);

						// Five or more failures force recovery, and every further failure triggers
						// it again because the counter keeps rising.
						if (UserManager.getGestureError() >= 5) {
							// 起动忘记手势密码activity来进行重新登录
							UserInfo info = UserManager.getInstance()
									.getUserInfo();
							if ((info.phoneNumber != null && !info.phoneNumber
									.isEmpty()) // 手机
									|| (info.useremail != null && !info.useremail
											.isEmpty())) // 邮箱
							{
								Intent intent = new Intent(activity,
										SecuritySystemActivity.class);
								// The channel "gesture" tells SecuritySystemActivity which caller
								// it serves; results 110 and 120 come back to onActivityResult.
								intent.putExtra("channel", "gesture");
								activity.startActivityForResult(intent,
										119);
							} else {
								// 没有手机,邮箱
								UserManager.resetGesture();
								// With no phone or email to recover with, the gesture is reset and
								// the user logs in again.
								againLogin();
							}
						}
					}

				});

		mGestureContentView.setParentView(activity.mGestureContainer);
		// Needs activity, which was assigned at the top of initView.
		displayUserName();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEventListener() {
		//是否取消手势密码,是否进入重新登录界面
  		activity.tv_re_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Positive button logs in again; the negative button has no callback, so it only
				// closes the dialog.
				new MaterialDialog.Builder(activity)
						.positiveText(activity.getResources().getString(R.string.re_login))
						.positiveColor(
								ContextCompat.getColor(activity,R.color.template_selected_text_color))
						.negativeText(R.string.cancel)
						.content(
								activity.getResources().getString(
										R.string.lost_gesture))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog materialDialog,
									final DialogAction dialogAction) {
								againLogin();
							}

						}).show();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Clears the app-wide isGesture flag when this screen is destroyed, before the base
		// class's teardown.
		YinjiApplication.isGesture = false;
		super.onDestroy();
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
	}

	private void againLogin() {
		UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
		YinjiApplication.should_load_note_book_again = true;
		YinjiApplication.should_load_story_again = true;
		YinjiApplication.should_load_collect_book_again = true;
		YinjiApplication.should_load_short_cut_again = true;
		YinjiApplication.should_change_background = true;
		YinjiApplication.should_load_me_profile_again = true;
		Intent intent = new Intent(activity, LoginRegisterActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing LoginRegisterActivity in the task, removing
		// screens above it, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("gestureLogin", true);
		activity.startActivity(intent);
		activity.finish();
	}

	private void displayUserName() {
		// info is fetched before the login check but used only in the logged-in branch.
		UserInfo info = UserManager.getInstance().getUserInfo();
		// 检查登录状态
		if (!UserManager.getInstance().isLogin()) {
			activity.text_user_name.setText(activity
					.getResources().getString(R.string.no_login));
		} else {
			activity.text_user_name.setText(info.loginname);
			// The saved head image is shown only when its path is non-empty and names an existing
			// file; otherwise the default face is used.
			String headImage = ProfileManager.getProfile(info.userid).headImg;
			if (!headImage.isEmpty()) {
				File file = new File(headImage);
				if (file.isFile())
					GlideImageLoader.displayImage("file://"+ headImage, activity.iv_login);
				else
					activity.iv_login.setImageResource(R.mipmap.pic_faces_normal);
			} else
				activity.iv_login.setImageResource(R.mipmap.pic_faces_normal);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 110 from recovery turns the gesture off, zeroes the counter and closes the
		// screen.
		if (requestCode == 119
				&& resultCode == 110) {
			mGestureContentView.clearDrawlineState(0L);
			UserManager.setGesture("");
			UserManager.setGestureError(0);
			activity.finish();
		}
		// Result 120 from recovery sends the user to a fresh login instead.
		if(requestCode == 119 && resultCode == 120){
			againLogin();
		}
	}
}
