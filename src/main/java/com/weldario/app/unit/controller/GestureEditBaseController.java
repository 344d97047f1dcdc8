/*
 * Drives the gesture screen for three operations chosen by activity.mGestureOperateType: setting a
 * new pattern (2), turning it off (1) and changing it (3). initView builds one GestureContentView
 * with a callback for the chosen mode. Setting and changing collect a new pattern twice and save
 * it through UserManager only when both drawings match. Turning off, and the first step of
 * changing, check the stored pattern instead. Failed checks raise a persisted error counter, and
 * at five they send the user to SecuritySystemActivity or to againLogin, which a subclass
 * supplies; onActivityResult ends the screen when SecuritySystemActivity returns 110.
 */
package com.weldario.app.unit.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.GestureEditActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.app.unit.view.gesture.GestureContentView;
import com.weldario.app.unit.view.gesture.GestureDrawline;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

/**
 * Holds per-screen state that the mode callbacks share; mOriginalInput only ever goes from true to
 * false, while mIsFirstInput can be set back to true by the reset view.
 */
public abstract class GestureEditBaseController extends BaseController{

    /**
     * Assigned from currAct in initView, so it is null until initView runs; every callback and
     * click handler below reads it.
     */
    public GestureEditActivity activity;
	 
	 /**
	  * Created in initView by whichever of the three mode branches runs; clearDrawlineState calls
	  * in the callbacks and in onActivityResult rely on it being set.
	  */
	 private GestureContentView mGestureContentView; 
	 //手势密码是否首次输入
    private boolean mIsFirstInput = true;
    /**
     * First drawing of a new pattern, kept so the second drawing can be compared with it; a
     * mismatch leaves it unchanged, so every later drawing is compared with that same first one.
     */
    private String mFirstPassword = null;
    private boolean mIsSecondInput = true;
    private String mSecondPassword = null;
    /**
     * True while change mode still waits for the current pattern; checkedSuccess in change mode
     * sets it false once and nothing sets it back.
     */
    private boolean mOriginalInput = true;
    private String mOriginalPassword = null;
    /**
     * Local copy of the error counter after a failure; UserManager holds the real value, so the
     * count survives leaving the screen.
     */
    private int count;

	public GestureEditBaseController(BaseActivity act){
	    super(act);
	}
	
	@Override
	public void onClick(View v) {
	}

	 @Override
	protected void initView() {
		 activity = (GestureEditActivity)currAct;
		 
		 // 设置手势密码
		 if(activity.mGestureOperateType == 2){
			 // Set mode: the view gets false and an empty string, and drawings are handled only in
			 // onGestureCodeInput because checkedSuccess and checkedFail are empty here.
			 mGestureContentView = new GestureContentView(activity, false, "",new GestureDrawline.GestureCallBack(){
					
					@Override
					public void onGestureCodeInput(String inputCode) {
						// Rejects codes shorter than four characters before any state changes, so
						// a too-short first drawing does not count as the first input.
						if (!isInputPassValidate(inputCode)) {
	                        activity.mTextTip.setTextColor(activity.getResources().getColor(R.color.gesture_notices_normal));
	                        activity.mTextTip.setText(Html.fromHtml(activity.getString(R.string.gesture_link_at_least_four_points)));
	                        mGestureContentView.clearDrawlineState(0L);
	                    }else{
		                    // First valid drawing: store it, show it on the indicator and make the
		                    // reset text clickable so the user can start over.
		                    if (mIsFirstInput){
	                            mFirstPassword = inputCode;
	                            updateCodeList(inputCode);
	                            mGestureContentView.clearDrawlineState(0L);
	                            activity.mTextReset.setClickable(true);
	                            activity.mTextReset.setText(R.string.gesture_tips_draw_again);
		                    }else{
		                        // Example: first drawing "1235", then "1236" shows the redraw tip
		                        // and shakes it; a third drawing "1235" still matches
		                        // mFirstPassword and is saved.
		                        if (inputCode.equals(mFirstPassword)) {
		                            Toast.makeText(activity, R.string.gesture_setup_success, Toast.LENGTH_SHORT).show();
		                            mGestureContentView.clearDrawlineState(0L);
		                            // Saving a new pattern also zeroes the error counter, so
		                            // failures left from earlier checks do not count against the
		                            // new one.
		                            UserManager.setGesture(inputCode);
		                            UserManager.setGestureError(0);
		                            activity.finish();
		                        }else{
		                            activity.mTextTip.setText(Html.fromHtml(activity.getString(R.string.gesture_please_redraw)));
		                            Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
		                            activity.mTextTip.startAnimation(shakeAnimation);
		                            mGestureContentView.clearDrawlineState(1000L);
		                        }
		                    }
	                        // Runs after both the first and the later drawings; only the
	                        // text_reset click in onViewClick sets it true again.
	                        mIsFirstInput = false;
	              }
					}

					@Override
					public void checkedSuccess() {
						
					}

					@Override
					public void checkedFail() {
						
					}
					
				});
		 // 关闭手势密码
		 }else if(activity.mGestureOperateType == 1){
			 // Close mode only checks the stored pattern, so the indicator is hidden.
			 activity.mLockIndicator.setVisibility(View.INVISIBLE);
			activity.mTextTip.setText(activity.getResources().getString(R.string.gesture_tips_original));
			activity.tv_title.setText(activity.getResources().getString(R.string.title_close_gesture));
			// Unlike the other modes this one passes true and the stored gesture, and reacts only
			// through checkedSuccess and checkedFail; onGestureCodeInput is empty.
			mGestureContentView = new GestureContentView(activity, true, UserManager.getGesture(),new GestureDrawline.GestureCallBack(){
					
					@Override
					public void onGestureCodeInput(String inputCode) {
					 
					}

					@Override
					public void checkedSuccess() {
						// Turning the gesture off stores an empty pattern and zeroes the error
						// counter before closing the screen.
						mGestureContentView.clearDrawlineState(0L);
						UserManager.setGesture("");
						UserManager.setGestureError(0);
						activity.finish();
					}

					@Override
					public void checkedFail() {

						mGestureContentView.clearDrawlineState(1300L);
						activity.mTextTip.setVisibility(View.VISIBLE);
						// Reads the persisted counter and writes it back plus one; with 4 stored,
						// the value becomes 5, the tip shows 5 and the check below fires.
						count = UserManager.getGestureError();

						UserManager.setGestureError(++count);
			            Vibrator vibrator = (Vibrator) activity
			                    .getSystemService(Context.VIBRATOR_SERVICE);
			            // Vibrator pattern: wait 0 ms, then vibrate 50 ms; repeat index -1 plays
			            // it once.
			            long[] pattern = {0, 50};
			            vibrator.vibrate(pattern, -1);

						activity.mTextTip.setText(activity.getString(R.string.gesture_error_times, count));
						
						Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
						activity.mTextTip.startAnimation(shakeAnimation);
						
						// Five or more recorded failures force recovery; since the counter keeps
						// rising, every failure past five triggers it again.
						if(UserManager.getGestureError() >= 5){
							// 起动忘记手势密码activity来进行重新登录
							UserInfo info = UserManager.getInstance().getUserInfo();
							// A user with a non-empty phone number or email is sent to
							// SecuritySystemActivity with request code 119; its result 110 is
							// handled in onActivityResult.
							if ((info.phoneNumber != null && !info.phoneNumber.isEmpty()) // 手机
									|| (info.useremail != null && !info.useremail.isEmpty())) // 邮箱
							{
								Intent intent = new Intent(activity, SecuritySystemActivity.class);
								intent.putExtra("channel", "close");
								activity.startActivityForResult(intent, 119);
							}else{
								 //没有手机,邮箱
								 UserManager.resetGesture();
								 // With neither phone nor email, the gesture is reset and the
								 // subclass's againLogin takes over.
								 againLogin();
							}
						}
					}
					
				});
		 // 修改手势密码
		 }else if(activity.mGestureOperateType == 3){
	            activity.mLockIndicator.setVisibility(View.INVISIBLE);
	            activity.mTextTip.setText(activity.getResources().getString(R.string.gesture_tips_original));
	            activity.tv_title.setText(activity.getResources().getString(R.string.title_modify_gesture));
	            // Change mode: the view gets false plus the stored gesture, and onGestureCodeInput
	            // compares with UserManager.getGesture() itself, calling this callback's
	            // checkedSuccess or checkedFail directly.
	            mGestureContentView = new GestureContentView(activity, false,UserManager.getGesture(), new GestureDrawline.GestureCallBack(){
				
				@Override
				public void onGestureCodeInput(String inputCode) {
                    if (!isInputPassValidate(inputCode)) {
                        activity.mTextTip.setTextColor(activity.getResources().getColor(R.color.gesture_notices_normal));
                        activity.mTextTip.setText(Html.fromHtml(activity.getString(R.string.gesture_link_at_least_four_points)));
                        mGestureContentView.clearDrawlineState(0L);
                    }else{
	                     // Phase one: while mOriginalInput is true the drawing must equal the
	                     // stored pattern; only after that do drawings reach the new-pattern steps
	                     // below.
	                     if (mOriginalInput) {
	                    	 if(inputCode.equals(UserManager.getGesture())){
		                            mOriginalPassword = inputCode;
		                            checkedSuccess();
	                    	 } else {
	                    		 checkedFail();
	                    	 }
	                     }else{
		                    // Phase two repeats the set-mode flow: the first drawing is stored,
		                    // and the second must match it before saving.
		                    if (mIsFirstInput){
		                        mFirstPassword = inputCode;
		                        updateCodeList(inputCode);
		                        mGestureContentView.clearDrawlineState(0L);
		                        activity.mTextReset.setClickable(true);
		                        activity.mTextReset.setText(R.string.gesture_tips_draw_again);
		                    }else{
		                        if (inputCode.equals(mFirstPassword)) {
		                            Toast.makeText(activity, R.string.gesture_setup_success, Toast.LENGTH_SHORT).show();
		                            mGestureContentView.clearDrawlineState(0L);
		                            UserManager.setGesture(inputCode);
		                            UserManager.setGestureError(0);
		                           activity.finish();
		                        }else{
		                            activity.mTextTip.setText(Html.fromHtml(activity.getString(R.string.gesture_please_redraw)));
		                            Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
		                            activity.mTextTip.startAnimation(shakeAnimation);
		                            mGestureContentView.clearDrawlineState(1000L);
		                        }
		                    }
	                        // Cleared only in phase two, so passing the old-pattern check does not
	                        // use up the first new drawing.
	                        mIsFirstInput = false;
                    }
                  }
				}

				@Override
				public void checkedSuccess() {
	                // The mOriginalInput guard makes this run once, switching from checking the
	                // old pattern to drawing a new one and showing the indicator again.
	                if(mOriginalInput){
	                	mGestureContentView.clearDrawlineState(0L);
	                	activity.mTextTip.setText(R.string.gesture_tips_new_code);
	                  activity.mTextReset.setClickable(true);
	                  activity.mTextReset.setText(R.string.gesture_tips_new_code);
	                  mOriginalInput = false;
	                  activity.mLockIndicator.setVisibility(View.VISIBLE);
	                }					
				}

				@Override
				public void checkedFail() {
	                // The guard keeps new-pattern steps from touching the error counter; only
	                // old-pattern failures count.
	                if(mOriginalInput){
						mGestureContentView.clearDrawlineState(1300L);
						activity.mTextTip.setVisibility(View.VISIBLE);
						count = UserManager.getGestureError();
		                  
		                // Same counting as close mode: e.g. 1 stored becomes 2, is saved and
		                // shown.
		                UserManager.setGestureError(++count);
			            Vibrator vibrator = (Vibrator) activity
			                    .getSystemService(Context.VIBRATOR_SERVICE);
			            long[] pattern = {0, 50};
			            vibrator.vibrate(pattern, -1);
		
						activity.mTextTip.setText(activity.getString(R.string.gesture_error_times, count));
						
						Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
						activity.mTextTip.startAnimation(shakeAnimation);
						
						// Same recovery as close mode, but the channel extra is "modify" instead
						// of "close".
						if(UserManager.getGestureError() >= 5){
							// 起动忘记手势密码activity来进行重新登录
							UserInfo info = UserManager.getInstance().getUserInfo();
							if ((info.phoneNumber != null && !info.phoneNumber.isEmpty()) // 手机
									|| (info.useremail != null && !info.useremail.isEmpty())) // 邮箱
							{
								Intent intent = new Intent(activity, SecuritySystemActivity.class);
								intent.putExtra("channel", "modify");
								activity.startActivityForResult(intent, 119);
							}else{
								 //没有手机,邮箱
								 UserManager.resetGesture();
								 againLogin();
							}
						}
	                }
				}
				
			});
		 }
		 // Places the pattern view into the container; each of the three mode branches assigns
		 // mGestureContentView, and this line depends on that.
		 mGestureContentView.setParentView(activity.mGestureContainer);
			// An empty code starts the indicator with no path.
			updateCodeList("");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEventListener() {

	}

	/**
	 * Returns false for null, empty or fewer than four characters; e.g. "123" fails and "1234"
	 * passes.
	 */
	private boolean isInputPassValidate(String inputPassword) {
	       if(TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4){
	            return false;
	        }
	        return true;
		
	}
	
	   @Override
	    public void onViewClick(View v) {
	        super.onViewClick(v);
			// These two checks are independent ifs; the back view only closes the screen.
			if(v.getId() == R.id.iv_back){
				activity.finish();
			}
            // Reset starts new-pattern entry over: the next valid drawing becomes mFirstPassword
            // again and the indicator is cleared. In change mode mOriginalInput is not touched, so
            // the old-pattern check is not repeated.
            if(v.getId() == R.id.text_reset){
                mIsFirstInput = true;
                updateCodeList("");
                activity.mTextTip.setTextColor(ContextCompat.getColor(activity,R.color.gesture_notices_normal));
                activity.mTextTip.setText(activity.getString(R.string.draw_release_map));
            }
	    }
	   
	   

    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        activity.mLockIndicator.setPath(inputCode);
    }
	
	
   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
   	    // Request 119 is the recovery screen started after five failures; result 110 turns the
   	    // gesture off, zeroes the counter and closes this screen, whatever the mode.
   	    if(requestCode == 119 && resultCode == 110){
             mGestureContentView.clearDrawlineState(0L);
             UserManager.setGesture("");
             UserManager.setGestureError(0);
        	 activity.finish();
   	    }
    }
	
	/**
	 * Called when the failure count reaches five and the user has neither phone nor email, after
	 * UserManager.resetGesture.
	 */
	public abstract void againLogin();
}
