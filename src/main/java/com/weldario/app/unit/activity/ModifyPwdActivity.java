/*
 * Lets a signed-in user change the account password. Background work reports back through the main
 * handler. onCreate starts a thread that loads the profile and posts GET_USER_INFO_OK, and the
 * password request's callback posts MODIFY_SUCCESS or MODIFY_FAILED; processMainHandleMessage
 * handles all three. Two text watchers keep isCanModify and the submit button's look in step with
 * both fields, and a submit tap is acted on only while that flag is set and checkInput passes.
 * doModify then shows a progress dialog, stores MD5 hashes of both trimmed passwords on the user
 * info and sends the change.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for processMainHandleMessage; each must stay distinct from the other codes
     * this activity posts.
     */
    private static final int MODIFY_SUCCESS = 0x48;
    private static final int MODIFY_FAILED = 0x49;
    private static final int GET_USER_INFO_OK = 0x4a;

    private TextView tv_submit;
    private EditText et_origin_pwd;
    private EditText et_new_pwd;

    private ImageView iv_origin_pwd_eye;
    private ImageView iv_new_pwd_eye;
    private RelativeLayout rl_origin_pwd;
    private RelativeLayout rl_new_pwd;
    private View divider_new_password;
    private View divider_curr_password;

    private ProfileInfo profileInfo;

    private ImageView iv_lock_icon;
    private ImageView iv_lock_icon_new;

    /**
     * False means the field is masked; changePwdEyesMode flips the matching flag on every tap of
     * its eye icon.
     */
    private boolean eyesModeOrigin = false;
    private boolean eyesModeNew = false;

    /**
     * Written only by PasswordTextWatcher, and true while both fields meet its length check;
     * onClick ignores submit taps while it is false.
     */
    private boolean isCanModify = false;


    @Deprecated
    private TextView tv_msg_notices;
    /**
     * Progress dialog shown while the change request runs; dismissLoadingDialog clears this
     * reference.
     */
    private MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_modify_password_unit);
        initView();
        initEvent();
        // 获取用户信息
        new Thread() {
            @Override
            public void run() {
                // The profile is loaded on this worker thread, and the result is handed to the
                // main thread instead of touching views here.
                ProfileInfo info = ProfileManager.getProfile(UserManager.getInstance().getUserInfo().userid);
                sendMainHandlerMessage(GET_USER_INFO_OK, info);
            }
        }.start();
    }

    private void initData() {
        // Runs only after GET_USER_INFO_OK delivers the profile, since profileInfo is unset until
        // then.
        profileInfo.userName = UserManager.getInstance().getUserInfo().loginname;
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_origin_pwd = (EditText) findViewById(R.id.et_origin_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        iv_origin_pwd_eye = (ImageView) findViewById(R.id.iv_origin_pwd_eye);
        iv_origin_pwd_eye.setOnClickListener(this);
        iv_new_pwd_eye = (ImageView) findViewById(R.id.iv_new_pwd_eye);
        iv_new_pwd_eye.setOnClickListener(this);


        rl_origin_pwd = (RelativeLayout) findViewById(R.id.rl_origin_pwd);
        rl_new_pwd = (RelativeLayout) findViewById(R.id.rl_new_pwd);
        divider_new_password = findViewById(R.id.divider_new_password);
        divider_curr_password = findViewById(R.id.divider_curr_password);

        iv_lock_icon = (ImageView) findViewById(R.id.iv_lock_icon);
        iv_lock_icon_new =(ImageView) findViewById(R.id.iv_lock_icon_new);

    }

    private void initEvent() {
        tv_submit.setOnClickListener(this);
        et_origin_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                      iv_lock_icon.setImageResource(R.mipmap.icon_lock_light_blue);
                }
                else {
                    iv_lock_icon.setImageResource(R.mipmap.icon_lock_grey);
                }
            }
        });
        et_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    iv_lock_icon_new.setImageResource(R.mipmap.icon_lock_light_blue);
                }
                else {
                    iv_lock_icon_new.setImageResource(R.mipmap.icon_lock_grey);

                }
            }
        });
        // Each watcher is attached to one field and holds the other, so an edit in either field
        // re-evaluates both.
        et_origin_pwd.addTextChangedListener(new PasswordTextWatcher(et_new_pwd));
        et_new_pwd.addTextChangedListener(new PasswordTextWatcher(et_origin_pwd));
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case MODIFY_SUCCESS:
                // The dialog is closed before the toast and finish; on failure the screen stays
                // open so the user can retry.
                dismissLoadingDialog();
                toast(R.string.modify_success);
                finish();
                break;
            case MODIFY_FAILED:
                dismissLoadingDialog();
                // String concatenation turns whatever the callback passed, including null, into
                // text for the toast.
                toast("" + msg.obj);
                break;
            case GET_USER_INFO_OK:
                profileInfo = (ProfileInfo) msg.obj;
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_submit) {
            if (isCanModify) {
                if (checkInput()) {
                    doModify();
                }
            }
        } else if (i == R.id.iv_back) {
            finish();
        } else if (i == R.id.iv_origin_pwd_eye) {
            changePwdEyesMode(iv_origin_pwd_eye, et_origin_pwd);
        } else if (i == R.id.iv_new_pwd_eye) {
            changePwdEyesMode(iv_new_pwd_eye, et_new_pwd);
        }
    }

    private void changePwdEyesMode(ImageView imageView, EditText editText) {
        // Each field keeps its own visibility flag, chosen by comparing the given field with
        // et_origin_pwd.
        if (editText.equals(et_origin_pwd)) {
            // True means the text is currently shown, so this tap restores masking; false means it
            // is masked and this tap reveals it.
            if (eyesModeOrigin) {
                imageView.setImageResource(R.mipmap.icon_eye_closed_light_blue);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置TEXT类型, 以显示伪密码
            } else {
                imageView.setImageResource(R.mipmap.icon_eye_light_blue);
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//设置显示为明文
            }
            editText.setSelection(editText.getText().length());// 改变密码的眼睛后,光标移到末尾
            eyesModeOrigin = !eyesModeOrigin;
        } else {
            if (eyesModeNew) {
                imageView.setImageResource(R.mipmap.icon_eye_closed_light_blue);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置TEXT类型, 以显示伪密码
            } else {
                imageView.setImageResource(R.mipmap.icon_eye_light_blue);
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//设置显示为明文
            }
            editText.setSelection(editText.getText().length());// 改变密码的眼睛后,光标移到末尾
            eyesModeNew = !eyesModeNew;
        }
    }

    private boolean checkInput() {
        boolean isInputOk = false;
        // The comparison uses lower-cased, untrimmed text, so "Abc123" and "abc123" count as the
        // same password and are rejected.
        String originPwd = et_origin_pwd.getText().toString().toLowerCase();
        String new_pwd = et_new_pwd.getText().toString().toLowerCase();
        // The && stops at the first failing field, so each tap gives at most one validation toast
        // and one red divider.
        if (checkPassword(et_origin_pwd, divider_curr_password) && checkPassword(et_new_pwd, divider_new_password)) {
            if (originPwd.equals(new_pwd)) {
                ToastUtil.makeText(this, R.string.pwd_can_not_be_the_same);
            } else {
                isInputOk = true;
            }
        }
        return isInputOk;
    }

    private void doModify() {
        showLoadingDialog();
        // The values are trimmed here just as checkPassword trims them, so surrounding spaces
        // never reach the hash.
        String originPwd = et_origin_pwd.getText().toString().trim();
        String newPwd = et_new_pwd.getText().toString().trim();

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The hashed values are set on the UserInfo returned by UserManager before
        // asyncModifyPassword sends it.
        userInfo.password = CommUtils.md5(originPwd);
        userInfo.newPassword = CommUtils.md5(newPwd);
        UserManager.asyncModifyPassword(userInfo, new ICallBack() {

            @Override
            public void onSuccess(Object... msg) {
                // The callbacks post to the main handler because the dialog and toast must be
                // changed on the UI thread.
                sendMainHandlerMessage(MODIFY_SUCCESS, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(MODIFY_FAILED, msg[0]);
            }
        });
    }

    private void showLoadingDialog() {
        mDialog = new MaterialDialog.Builder(this).title(R.string.please_wait_a_moment).content(R.string.dealing_with).progress(true, 0).show();
    }

    private void dismissLoadingDialog() {
        // Does nothing when no dialog is showing, and clearing the field makes a second call a
        // no-op.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Checks the trimmed text in order: not empty, then not flagged by CommUtils.isHasChar, then a
     * length of 6 to 32 inclusive, and stops at the first failure with a toast. The divider turns
     * red for the last two failures. It takes the neutral colour (clay at night, alice_white by
     * day) when the text is empty or valid. For example, "abc12" has length 5 and fails the length
     * rule.
     */
    private boolean checkPassword(EditText editText, View divider) {
        boolean check = true;
        String password = editText.getText().toString().trim();
        if (password.isEmpty()) {
            check = false;
            ToastUtil.makeText(this, R.string.password_can_not_be_null);
            if (NightModeToggle.getState()) {
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.clay));
            } else {
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.alice_white));
            }
        } else if (CommUtils.isHasChar(password)) {
            check = false;
            ToastUtil.makeText(this, R.string.password_can_not_include_ch_char);
            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.color_red));
        } else if (password.length() < 6 || password.length() > 32) {
            check = false;
            ToastUtil.makeText(this, R.string.password_length_limit);
            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.color_red));
        } else {
            if (NightModeToggle.getState()) {
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.clay));
            } else {
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.alice_white));
            }

        }
        return check;
    }

    /**
     * Watches one password field and holds the other as mET; submit is enabled only when both pass
     * the length check.
     */
    class PasswordTextWatcher implements TextWatcher {

        EditText mET;

        public PasswordTextWatcher(EditText et) {
            mET = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The edited text is measured untrimmed while the other field is trimmed. With
            // "123456" typed here and "12345 " in the other field, the trimmed length of 5 keeps
            // submit disabled.
            if (s.toString().length() >= 6 && mET.getText().toString().trim().length() >= 6) {
                tv_submit.setBackgroundResource(R.drawable.selector_btn_blue);
                isCanModify = true;
            } else {
                tv_submit.setBackgroundResource(R.drawable.shape_corner_grey);
                isCanModify = false;
            }
        }
    }
}
