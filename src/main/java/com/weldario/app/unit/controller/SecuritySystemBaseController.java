/*
 * Drives the password re-check screen: the typed login password is hashed with MD5 and checked for
 * the current user, and the result comes back as a main-handler message. On success a notice is
 * shown whose text depends on the activity's mChannel, and dismissing it ends the activity with
 * result 110; on failure an error notice is shown. The forgot-password dialog, also depending on
 * mChannel, either switches back to the device user and opens the login screen, or ends the
 * activity with result 120.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

public class SecuritySystemBaseController extends BaseController {

    public SecuritySystemActivity mActivity;

    public SecuritySystemBaseController(BaseActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        mActivity = (SecuritySystemActivity) currAct;
    }

    /**
     * Nothing to load; the screen only reacts to clicks.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        mActivity.tv_validate.setOnClickListener(this);
        mActivity.iv_password_eye.setOnClickListener(this);
        mActivity.iv_back.setOnClickListener(this);
        mActivity.tv_forgot_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_validate) {

            // Checks run in order: the activity's isCanModify flag, its own input check, then
            // network availability, with a toast only when the network is missing.
            if(!mActivity.isCanModify){
                return;
            }

            if (!mActivity.checkInput()) {
                return;
            }
            if (!CommUtils.isNetAvailable(mActivity)) {
                ToastUtil.makeText(mActivity, R.string.net_error);
                return;
            }

            // The trimmed password is MD5-hashed before sending, and the stored login name is
            // trimmed too. The callbacks only post the first result argument to the main handler,
            // as 100001 on success and 100002 on failure.
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            String password = CommUtils.md5(mActivity.et_password.getText().toString().trim());
            UserManager.checkLoginPassword(userInfo.loginname.trim(), password, new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    SecuritySystemBaseController.this.sendMainHandlerMessage(100001, msg[0]);
                }

                @Override
                public void onFailed(Object... msg) {
                    SecuritySystemBaseController.this.sendMainHandlerMessage(100002, msg[0]);
                }
            });

        }

        if (v.getId() == R.id.iv_password_eye) {

            // Lets the activity toggle the password field's visibility and the eye icon together.
            mActivity.changePwdEyesMode(mActivity.iv_password_eye, mActivity.et_password);

        }

        if (v.getId() == R.id.iv_back) {
            mActivity.onBackPressed();
        }

        if (v.getId() == R.id.tv_forgot_password) {
            new MaterialDialog.Builder(mActivity)
                    .title(mActivity.getResources().getString(R.string.title_re_login))
                    .positiveText(mActivity.getResources().getString(R.string.re_login))
                    .positiveColor(ContextCompat.getColor(mActivity, R.color.template_selected_text_color))
                    .negativeText(R.string.cancel)
                    .content(mActivity.getResources().getString(R.string.lost_gesture))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            // For the close and modify channels, the user is swapped to the device
                            // id and the application's notebook, story and profile reload flags
                            // are set. The login screen then opens with clear-top and single-top
                            // flags plus a gestureLogin extra. Any other channel just returns
                            // result 120 to the caller.
                            if ("close".equals(mActivity.mChannel) || "modify".equals(mActivity.mChannel)) {
                                Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
                                UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
                                YinjiApplication.should_load_note_book_again = true;
                                YinjiApplication.should_load_story_again = true;
                                YinjiApplication.should_load_me_profile_again = true;
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("gestureLogin",true);
                                mActivity.startActivity(intent);
                                mActivity.finish();
                            } else {
                                mActivity.setResult(120);
                                mActivity.finish();
                            }

                        }
                    })
                    .show();
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what) {
            case 100001:

                // msg.obj is the first argument of the success callback and is shown as a toast,
                // so it must be a String.
                ToastUtil.makeText(mActivity, (String) msg.obj);

                // The checks run in sequence and each match overwrites content; the channel values
                // tested do not overlap, so at most one applies.
                String content = "";
                if ("gesture".equals(mActivity.mChannel) || "close".equals(mActivity.mChannel) || "modify".equals(mActivity.mChannel)) {
                    content = mActivity.getResources().getString(R.string.security_system_dialog_content_gesture);
                }

                if ("fromMain".equals(mActivity.mChannel) || "fromAccount".equals(mActivity.mChannel)) {
                    content = mActivity.getResources().getString(R.string.security_system_dialog_content_notebook);
                }

                if("accountCancel".equals(mActivity.mChannel)){
                    content = mActivity.getString(R.string.settings_account_destoryed);
                }


                showDialog(content);

                break;

            case 100002:
                // A wrong password only shows the error notice; the screen stays open for another
                // try.
                mActivity.tv_error_notice.setVisibility(View.VISIBLE);

                if("accountCancel".equals(mActivity.mChannel)){

                }

                break;
        }
    }

    /**
     * Shows a notice with a single button. Touching outside does not dismiss it, and the button
     * closes the dialog and finishes the activity with result 110.
     */
    private void showDialog(String content) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);

        builder.content(content)
                .title(R.string.settings_dialog_notice)
                .positiveText(R.string.settings_dialog_know_it)
                .positiveColor(ContextCompat.getColor(mActivity, R.color.grass_green))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();

                        mActivity.setResult(110);
                        mActivity.finish();

                    }
                }).canceledOnTouchOutside(false);

        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }
}
