/*
 * Drives the six-digit notebook password screen by listening to the grid password view and acting
 * on the activity's mType. For types 1 and 2 it runs a set-and-confirm flow; for the other types
 * it checks the entry with NotebookManager.verifyPassword. A zero result proceeds: it clears the
 * password, opens a screen, or broadcasts a delete. Any other result goes to errorNotice, and a
 * result above 4 there either starts an account check with startActivityForResult, answered in
 * onActivityResult, or resets the account and hands off to the subclass's reLogin. isFirst carries
 * state between the two entries of the set flow, and sendCode runs during initView.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.NotebookPasswordActivity;
import com.weldario.app.unit.activity.SecuritySystemActivity;
import com.weldario.app.unit.activity.SetNotebookPasswordActivity;
import com.weldario.app.unit.view.gridpasswordview.GridPasswordView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;

public abstract class SetNotebookPasswordBaseController extends BaseController {
    public SetNotebookPasswordBaseController(BaseActivity act) {
        super(act);
    }

    /**
     * The hosting activity, cast from currAct in initView. Every other method reads its views,
     * mType, checkChannel, mDataInfo and mFirstPwd through it, so initView must run before any
     * listener fires.
     */
    public SetNotebookPasswordActivity mActivity;
    /**
     * Request code for the account check started in errorNotice and matched in onActivityResult;
     * sendCode in a subclass may overwrite it before it is used.
     */
    public int myResultCode = 119;

    /**
     * True while waiting for the first of the two entries in the set flow; setCreate sets it false
     * after a first six-character entry and back to true on a mismatch.
     */
    boolean isFirst = true;
    boolean isModify = true;

    @Override
    protected void initView() {
        mActivity = (SetNotebookPasswordActivity) currAct;
        // Called after mActivity is assigned, so subclasses can rely on it here; this is the hook
        // where myResultCode may be set.
        sendCode();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        mActivity.password_view.setOnPasswordChangedListener(new PasswordChange());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on each change of the grid input, and every branch ignores input until it is six
     * characters long, so partial entries do nothing. Types 1 and 2 share the set-and-confirm
     * path.
     */
    class PasswordChange implements GridPasswordView.OnPasswordChangedListener {
        @Override
        public void onTextChanged(String psw) {
            switch (mActivity.mType) {
                case 0:
                    if (psw.length() == 6) {
                        // Clears the grid after a 200 ms delay so the next attempt starts empty,
                        // whether or not the password is right.
                        mActivity.password_view.clearPasswordDelay(200, mActivity);
                        // 验证密码
                        int result = NotebookManager.verifyPassword(psw);
                        if (result == 0) {
                            // Type 0: a correct password removes the notebook password by setting
                            // it to empty, hides the keyboard via the ghost edit text, and closes
                            // the screen.
                            NotebookManager.setPassword("");
                            CommUtils.hintKbTwo(mActivity.et_ghost);
                            mActivity.finish();
                        } else {
                            errorNotice(result);
                        }
                    }
                    break;
                case 1:
                    setCreate(psw);
                    break;
                case 2:
                    setCreate(psw);
                    break;
                case 3:
                    if (psw.length() == 6) {
                        mActivity.password_view.clearPasswordDelay(200, mActivity);
                        // 验证密码
                        int result = NotebookManager.verifyPassword(psw);
                        if (result == 0) {

                            Intent intent = new Intent();
                            // Type 3: coming from main opens the note list by action with the
                            // item's DataInfo and isNew false; from anywhere else it opens
                            // NotebookPasswordActivity. setPackage limits the intent to this app's
                            // package.
                            if (mActivity.checkChannel.equals("fromMain")) {
                                intent.putExtra("DataInfo", mActivity.mDataInfo);
                                intent.setAction("com.weldario.app.NOTELIST");
                                intent.putExtra("isNew", false);
                            } else {
                                intent.setClass(mActivity, NotebookPasswordActivity.class);
                            }
                            intent.setPackage(mActivity.getPackageName());
                            mActivity.startActivity(intent);
                            mActivity.finish();

                        } else {
                            errorNotice(result);
                        }
                    }
                    break;
                case 4:
                    if (psw.length() == 6) {
                        mActivity.password_view.clearPasswordDelay(200, mActivity);
                        // 验证密码
                        int result = NotebookManager.verifyPassword(psw);
                        // Type 4 broadcasts the delete action only when the password is right and
                        // the caller is main; every other case goes to errorNotice with the
                        // result.
                        if (result == 0 && mActivity.checkChannel.equals("fromMain")) {
                            Intent intent = new Intent();
                            intent.setAction("com.weldario.app.MEMO_NOTEBOOK_DELETE");
                            mActivity.sendBroadcast(intent);
                            mActivity.finish();
                        } else {
                            errorNotice(result);
                        }
                    }
                    break;
                case 5:
                    if (psw.length() == 6) {
                        mActivity.password_view.clearPasswordDelay(200, mActivity);
                        // 验证密码
                        int result = NotebookManager.verifyPassword(psw);
                        // Type 5 follows the same pattern as type 4 but opens the editor for
                        // DataInfo instead of broadcasting.
                        if (result == 0 && mActivity.checkChannel.equals("fromMain")) {
                            Intent intent = new Intent();
                            intent.setAction("com.weldario.app.NOTEBOOK_EDIT");
                            intent.putExtra("DataInfo", mActivity.mDataInfo);
                            intent.putExtra("isNew", false);
                            intent.setPackage(mActivity.getPackageName());
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        } else {
                            errorNotice(result);
                        }
                    }
                    break;
            }

        }

        @Override
        public void onInputFinish(String psw) {

        }
    }

    // 设置密码，确认密码
    private void setCreate(String psw) {
        // Example: the user enters 123456, and the first pass stores it in mFirstPwd and asks
        // again. A second 123456 saves it, while 654321 shakes the grid, shows the mismatch text
        // and restarts from the first entry.
        if ((psw.length() == 6) && (isFirst)) {
            mActivity.notices.setText(mActivity.getResources().getString(R.string.please_record_notebook_password_once_more));
            mActivity.password_view.clearPasswordDelay(200, mActivity);
            isFirst = false;
            mActivity.mFirstPwd = psw;

        } else if ((psw.length() == 6) && (!isFirst)) {
            if (psw.equals(mActivity.mFirstPwd)) {

                // 更新密码
                Log.d("SetNotebookPasswordAct", "password set success");
                // setPassword reports whether the save worked; on false the screen stays open with
                // only a log line.
                boolean isSet = NotebookManager.setPassword(psw);
                if (isSet) {
                    Log.d("SetNotebookPasswordAct", "password set success");
                    ToastUtil.makeText(mActivity, R.string.set_success);
                    mActivity.finish();
                } else {
                    Log.d("SetNotebookPasswordAct", "undefined error");
                }

            } else {
                Log.d("SetNotebookPasswordAct", "password doesn't match the previous one, try again!");
                Animation shakeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                mActivity.password_view.startAnimation(shakeAnimation);
                mActivity.error_notices.setVisibility(View.VISIBLE);
                mActivity.error_notices.setText(mActivity.getResources().getString(R.string.notebook_password_not_match));
                mActivity.notices.setText(mActivity.getResources().getString(R.string.please_record_notebook_password));
                isFirst = true;
                mActivity.password_view.clearPasswordDelay(200, mActivity);
            }
        }
    }

    // 错误提醒
    public void errorNotice(int result) {
        // Results above 4 go to recovery. With a non-empty phone number or email the user is sent
        // to SecuritySystemActivity with channel fromAccount; otherwise the password is cleared
        // and the account reset. The shake and message below still run in both cases, so result 3
        // only shakes and shows the message.
        if (result > 4) {

            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if ((userInfo.phoneNumber != null && !userInfo.phoneNumber.isEmpty())
                    || (userInfo.useremail != null && !userInfo.useremail.isEmpty())) {
                Intent intent = new Intent(mActivity, SecuritySystemActivity.class);
                intent.putExtra("channel", "fromAccount");
                mActivity.startActivityForResult(intent, myResultCode);
            } else {
                NotebookManager.setPassword("");
                resetAndReLogin();
            }

        }
        // 抖动的动画
        Animation shakeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
        mActivity.password_view.startAnimation(shakeAnimation);
        // The result is passed as the format argument of the notebook_password_times string.
        String errorMsg = mActivity.getResources().getString(
                R.string.notebook_password_times, result);
        mActivity.error_notices.setVisibility(View.VISIBLE);
        mActivity.error_notices.setText(errorMsg);
    }

    /**
     * Switches to a user keyed by the device id and raises application-wide flags so the notebook,
     * story, collection, shortcut, profile and UI state reload. It then calls the subclass's
     * reLogin last.
     */
    private void resetAndReLogin() {
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        YinjiApplication.should_load_note_book_again = true;
        YinjiApplication.should_load_story_again = true;
        YinjiApplication.should_load_collect_book_again = true;
        YinjiApplication.should_load_short_cut_again = true;
        YinjiApplication.should_change_ui_if_notebook_pwd_error = true;
        YinjiApplication.should_load_me_profile_again = true;
        reLogin();
    }

    /**
     * Called at the end of resetAndReLogin; implementations decide where the user goes next.
     */
    public abstract void reLogin();

    /**
     * Called from initView; implementations may set myResultCode here.
     */
    public abstract void sendCode();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 110 from the account check runs the success path and then finishes; result 120
        // resets the account. Any other code leaves the screen as it is.
        if (requestCode == myResultCode && resultCode == 110) {
            // 检查账户密码 成功
            goChannelAfterCheckLoginPasswordSuccess();
            mActivity.finish();
        }
        if (requestCode == myResultCode && resultCode == 120) {
            resetAndReLogin();
        }
    }

    /**
     * Clears the notebook password, then verifies against whatever getPassword now returns. Only
     * type 3 then navigates, the same way as a correct entry; other types just finish in
     * onActivityResult.
     */
    private void goChannelAfterCheckLoginPasswordSuccess() {
        NotebookManager.setPassword("");
        NotebookManager.verifyPassword(NotebookManager.getPassword());
        switch (mActivity.mType) {
            case 3: {
                Intent intent = new Intent();
                if (mActivity.checkChannel.equals("fromMain")) {
                    intent.putExtra("DataInfo", mActivity.mDataInfo);
                    intent.setAction("com.weldario.app.NOTELIST");
                    intent.putExtra("isNew", false);
                } else {
                    intent.setClass(mActivity, NotebookPasswordActivity.class);
                }
                intent.setPackage(mActivity.getPackageName());
                mActivity.startActivity(intent);
                mActivity.finish();
                break;
            }
        }
    }
}
