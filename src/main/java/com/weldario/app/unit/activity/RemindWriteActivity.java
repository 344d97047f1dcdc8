/*
 * Lets the user switch a reminder on or off and choose its hour. Settings are fetched with
 * NetManager.getWxReminStatus behind a progress dialog, stored in remindWXInfo, and applied to the
 * UI through processMainHandleMessage. Switching the checkbox on fetches the status again: a bound
 * account turns the reminder on, while an unbound one gets a share dialog built with
 * ShareTemplateLock. The time picker writes the chosen hour into remindWXInfo, and leaving by the
 * back icon or back key sends that object back with updateWxReminStatus. remindWXInfo is the one
 * piece of state written by the network callback, the checkbox and the picker.
 */
package com.weldario.app.unit.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.RemindWXInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;

import java.util.Date;

/**
 * 设置微信提醒
 */
public class RemindWriteActivity extends BaseActivity  implements View.OnClickListener{
	private LinearLayout ll_picker_time;
	
	private CheckBox cb_open_remind_write;
	private TextView tv_show_time;
	
	private RelativeLayout rl_remind_write_two;
	
	/**
	 * Shows and hides the time-select panel together with the view_bg backdrop.
	 */
	private ValueAnimatorHelper layoutOpenTimeSelect;
	/**
	 * Last picked hour in "H" form, for example "9" for nine o'clock.
	 */
	private String mHour = "";
	
	private ProgressDialog mTaskDialog;
	private ShareTemplateLock shareTemplateLock;
	private Dialog myDialog;
	/**
	 * Result of a plain load, which applies the server state to the whole UI.
	 */
	private final static int GET_REMIND_STATUS_SUCCESS = 1001;
	/**
	 * Result of a load started by ticking the checkbox, which only checks binding and turns the
	 * reminder on.
	 */
	private final static int GET_REMIND_STATUS_SUCCESS_CHECK = 1002;
	private RemindWXInfo remindWXInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_remind_write);
		shareTemplateLock = new ShareTemplateLock(this);
		initView();
		// Shown before initData so the callback that dismisses it always finds it.
		showLoadRemindDialog();
		initData(false);
		initListener();
		 
	}
	
	//显示
	private void showLoadRemindDialog() {
		mTaskDialog = new ProgressDialog(this);
		// The back key can cancel the dialog, but touching outside it cannot.
		mTaskDialog.setCancelable(true);
		mTaskDialog.setCanceledOnTouchOutside(false);
		mTaskDialog.setMessage(getString(R.string.remind_status_loading));
		mTaskDialog.show();
	}
	
	//消失
	private void dismissLoadRemindDialog(){
		if (mTaskDialog != null && mTaskDialog.isShowing()) {
			mTaskDialog.dismiss();
		}
	}
	
		
	/**
	 * check is true only when the checkbox is ticked. On success with a null result the dialog is
	 * simply dismissed, and on failure the first message is shown as a toast.
	 */
	private void initData(final boolean check){
			NetManager.getWxReminStatus(UserManager.getInstance().getUserInfo(),
					 new ICallBack() {

						@Override
						public void onSuccess(Object... msg) {
							remindWXInfo = (RemindWXInfo) msg[0];
							if (remindWXInfo == null) {
								dismissLoadRemindDialog();
							} else if (check) {
								// The UI work is routed through the main handler instead of being
								// done inside the callback.
								sendMainHandlerMessage(GET_REMIND_STATUS_SUCCESS_CHECK, null);
							} else {
								sendMainHandlerMessage(GET_REMIND_STATUS_SUCCESS, null);
							}
							
							
						}

						@Override
						public void onFailed(Object... msg) {
							dismissLoadRemindDialog();
							CommUtils.showToast(msg[0].toString());
							
						}
					});
	}
	
	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_REMIND_STATUS_SUCCESS:
			// An unbound account always shows the reminder as off; for a bound one, only
			// remindstatus "1" counts as on.
			if (remindWXInfo.bind) {
				if (remindWXInfo.remindstatus.equals("1")) {
					cb_open_remind_write.setChecked(true);
					rl_remind_write_two.setVisibility(View.VISIBLE);
				} else {
					cb_open_remind_write.setChecked(false);
					rl_remind_write_two.setVisibility(View.GONE);
				}
				tv_show_time.setText(getString(R.string.remind_hour, remindWXInfo.remindtime));
				// The picker is built only for a bound account, so it always starts from the
				// stored hour.
				initTimePicker(remindWXInfo.remindtime);
			} else {
				cb_open_remind_write.setChecked(false);
				rl_remind_write_two.setVisibility(View.GONE);
			}
			dismissLoadRemindDialog();
			break;
		case GET_REMIND_STATUS_SUCCESS_CHECK:
			if (remindWXInfo.bind) {
				// Only the local object changes here; saveRemind sends it when the screen is left.
				remindWXInfo.remindstatus = "1";
				rl_remind_write_two.setVisibility(View.VISIBLE);
			} else {
				showShareDialog();
			}
			break;
		default:
			break;
		}
    }
	
	private void initListener(){
		rl_remind_write_two.setOnClickListener(this);
		cb_open_remind_write.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					initData(true);
				} else {
					// The null check covers unticking before any load has succeeded; the "0" is
					// also sent only by saveRemind.
					if (remindWXInfo != null) {
						remindWXInfo.remindstatus = "0";
					}
					rl_remind_write_two.setVisibility(View.GONE);
				}
			}
		});
	}
	private void initView(){
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving comes before finish, so the last local change is submitted on leaving.
				saveRemind();
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getResources().getString(R.string.remind_write_title));
		rl_remind_write_two = (RelativeLayout) findViewById(R.id.rl_remind_write_two);

		LinearLayout layout_open_time_select = (LinearLayout) findViewById(R.id.layout_open_time_select);
		
		View view_bg = findViewById(R.id.view_bg);
		
		ll_picker_time = (LinearLayout) findViewById(R.id.ll_picker_time);
		
		cb_open_remind_write = (CheckBox) findViewById(R.id.cb_open_remind_write);
		tv_show_time = (TextView) findViewById(R.id.tv_show_time);
		
		layoutOpenTimeSelect = new ValueAnimatorHelper(layout_open_time_select,
				view_bg);
	}
	
	@Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, so the binding state is refreshed after the user returns from
        // another app.
        shareTemplateLock.bindOAuthResume();
        shareTemplateLock.showIsBind();
    }
	
	private void initTimePicker(String hour){
		DatePickerView pvTime = new DatePickerView(RemindWriteActivity.this, WheelDate.Type.HOURS , ll_picker_time);
		// The date, minutes and seconds are fixed filler; only the hour reaches the HOURS wheel.
		pvTime.setTime(CommUtils.stringToDate("2017-01-01 " + hour + ":01:01", "yyyy-MM-dd HH:mm:ss"));
		pvTime.setCyclic(true);
		pvTime.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// The "H" pattern gives 0 to 23 without padding, so 09:00 becomes "9", the same
				// form remindtime is displayed in.
				mHour = CommUtils.DateToString(date, "H");
				tv_show_time.setText(getString(R.string.remind_hour, mHour));
				// remindWXInfo is non-null here, because the picker is only built after a
				// successful load.
				remindWXInfo.remindtime = mHour;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_remind_write_two) {
			layoutOpenTimeSelect.showChangeLayout(true);
			
		}  else if (id == R.id.iv_close) {
        	initData(false);
    		dismissLoadingmyDialog();
        	
        } 
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open time panel is closed first; returning without calling super keeps the
			// activity open and skips saving.
			if (layoutOpenTimeSelect.getIsOpenChangeLayout()) {
				layoutOpenTimeSelect.showChangeLayout(false);
				return false;
			}
			// Saves, then the default back handling goes on to close the activity.
			saveRemind();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void saveRemind(){
		// Nothing is sent if no load has succeeded; failures are ignored without a message.
		if (remindWXInfo != null) {
			NetManager.updateWxReminStatus(UserManager.getInstance().getUserInfo(), remindWXInfo, new ICallBack() {
				
				@Override
				public void onSuccess(Object... msg) {
					CommUtils.showToast(getString(R.string.remind_operate_success));
				}
				
				@Override
				public void onFailed(Object... msg) {
					
				}
			});
		}
		
	}
	
    private void showShareDialog() {
    	
    	myDialog = new Dialog(this, R.style.sharedialog);
    	View dialog_lock_share = LayoutInflater.from(this).inflate(R.layout.dialog_lock_share, null);

    	ImageView iv_close = (ImageView) dialog_lock_share.findViewById(R.id.iv_close);
    	iv_close.setOnClickListener(this);
    	
    	// ShareTemplateLock wires the share actions in the layout to this dialog.
    	shareTemplateLock.setRemindDialogLayout(dialog_lock_share, myDialog);
    	
    	myDialog.setContentView(dialog_lock_share);
    	myDialog.getWindow().setGravity(Gravity.CENTER);
		myDialog.show();
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);


    }

    private void dismissLoadingmyDialog(){
    	if (myDialog != null && myDialog.isShowing()) {
    		myDialog.dismiss();
    		// Cleared so the next showShareDialog call builds a new dialog.
    		myDialog = null;
    	}
    }

}
