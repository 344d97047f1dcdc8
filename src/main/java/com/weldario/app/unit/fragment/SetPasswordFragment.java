/*
 * Lets a user set a login password after binding a phone. A submit click trims the input and
 * checks it with checkPassword and for a network connection. setPassword then shows a progress
 * dialog and calls UserManager.asyncModifyPassword with the stored user info carrying the hashed
 * new password. Both callbacks post to the main handler, where processMainHandleMessage closes the
 * dialog. On success it finishes the activity; on failure it shows the returned message. The eye
 * icon toggles whether the typed text is visible.
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.BindingPhoneActivity;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

/**
 * 绑定手机后设置登录密码：第三方登录注册、原来没有手机和邮箱的用户绑定手机后，
 * 在这里设一个登录密码，以后可以用手机号加密码登录。
 */
public class SetPasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes that carry the outcome of asyncModifyPassword from its callback to
     * processMainHandleMessage.
     */
    private static final int SET_SUCCESS = 81;
    private static final int SET_FAILED = 82;

    private BindingPhoneActivity activity;
    private EditText et_set_password;
    private ImageView iv_set_password_eye;
    /**
     * False means the input is masked; changePasswordMode flips it on each eye click.
     */
    private boolean eyesMode = false;
    private MaterialDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by BindingPhoneActivity.
        activity = (BindingPhoneActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unit_frg_set_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_set_password = (EditText) view.findViewById(R.id.et_set_password);
        iv_set_password_eye = (ImageView) view.findViewById(R.id.iv_set_password_eye);
        TextView tv_set_password_submit = (TextView) view.findViewById(R.id.tv_set_password_submit);
        iv_set_password_eye.setOnClickListener(this);
        tv_set_password_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.iv_set_password_eye) {
            changePasswordMode();
        } else if (clickId == R.id.tv_set_password_submit) {
            // Surrounding spaces are dropped before validation, so input of only spaces counts as
            // empty.
            String pwd = et_set_password.getText().toString().trim();
            if (checkPassword(pwd)) {
                if (!CommUtils.hasInternet()) {
                    activity.toast(R.string.net_error);
                    return;
                }
                setPassword(pwd);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty, then
     * CommUtils.isHasChar, then length. Length must be 6 to 32 inclusive, so 5 characters fail, 6
     * and 32 pass, and 33 fail.
     */
    private boolean checkPassword(String pwd) {
        if (pwd.isEmpty()) {
            ToastUtil.makeText(activity, R.string.password_can_not_be_null);
            return false;
        }
        if (CommUtils.isHasChar(pwd)) {
            ToastUtil.makeText(activity, R.string.password_can_not_include_ch_char);
            return false;
        }
        if (pwd.length() < 6 || pwd.length() > 32) {
            ToastUtil.makeText(activity, R.string.password_length_limit);
            return false;
        }
        return true;
    }

    /**
     * 用当前的登录凭据把密码改成新密码
     */
    private void setPassword(String pwd) {
        showLoadingDialog();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The new password goes into the user info as its CommUtils.md5 hash, not as the typed
        // text, before the server call.
        userInfo.newPassword = CommUtils.md5(pwd);
        UserManager.asyncModifyPassword(userInfo, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(SET_SUCCESS, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                // The first failure argument is later cast to String and shown as the toast text.
                sendMainHandlerMessage(SET_FAILED, msg[0]);
            }
        });
    }

    private void changePasswordMode() {
        if (eyesMode) {
            iv_set_password_eye.setImageResource(R.mipmap.icon_eye_closed_light_blue);
            et_set_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            iv_set_password_eye.setImageResource(R.mipmap.icon_eye_light_blue);
            et_set_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        et_set_password.setSelection(et_set_password.getText().length());
        eyesMode = !eyesMode;
    }

    private void showLoadingDialog() {
        mDialog = new MaterialDialog.Builder(activity).title(R.string.please_wait_a_moment)
                .content(R.string.dealing_with).progress(true, 0).show();
    }

    private void dismissLoadingDialog() {
        // Can be called more than once: after a dismiss the field is null, so later calls do
        // nothing until a new dialog is shown.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case SET_SUCCESS:
                dismissLoadingDialog();
                ToastUtil.makeText(activity, R.string.set_success);
                // Closing the activity ends the binding flow once the password is set.
                activity.finish();
                break;
            case SET_FAILED:
                dismissLoadingDialog();
                ToastUtil.makeText(activity, (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
