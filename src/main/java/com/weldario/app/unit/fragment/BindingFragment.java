/*
 * Lets the user bind a phone number to the current account with an SMS verification code, inside a
 * BindingPhoneActivity. Text watchers on the phone and code fields keep isPhoneNumberOk and
 * isCanBind current, and the click handler reads those flags. Clicking send or bind calls
 * UserManager with an ICallBack; each result is passed through sendMainHandlerMessage and handled
 * by its message code in processMainHandleMessage. A successful send starts a Timer that counts
 * down once a second through TIME_DOWN messages. A successful bind either finishes the activity or
 * moves it on to the set-password step.
 */
package com.weldario.app.unit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.BindingPhoneActivity;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

import java.util.Timer;
import java.util.TimerTask;

public class BindingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes that carry callback and timer results into processMainHandleMessage; they need
     * to differ only from one another.
     */
    private static final int SEND_SUCCESS = 76;
    private static final int SEND_FAILED = 77;
    private static final int TIME_DOWN = 80;
    private static final int BIND_SUCCESS = 78;
    private static final int BIND_FAILED = 79;
    private static final int GET_USER_INFO_OK = 75;
    private static final String REGEX_PHONE = "^1[0-9]{10}$";
    /**
     * Becomes true after a code has been sent and is never cleared, so a bind is allowed after any
     * earlier successful send.
     */
    public boolean isSendSuccess = false;
    /**
     * Counts down the seconds left before the code can be resent; the timer task lowers it and
     * TIME_DOWN puts it back to 60 once it drops below zero.
     */
    public int recLen = 60; //发送验证码成功后，开始倒计时
    public Timer timer;
    public TimerTask task;
    public LinearLayout ll_btn_parent;
    private BindingPhoneActivity activity;
    private TextView tv_notices_bound, tv_auth_notice;
    private TextView tv_send_code;
    private TextView tv_btn_rebind;
    private EditText et_input_phone_num;
    private EditText et_msg_verify_code;
    private RelativeLayout rl_send_code;
    private EditText et_auth_password;
    private ImageView iv_auth_eraser;
    private ImageView iv_auth_eye;
    private boolean eyesMode = false;
    private RelativeLayout rl_auth_set_password;
    private ImageView iv_erase_phone_number;
    private ImageView iv_phone_icon;
    private ImageView iv_shield_icon;
    private boolean isPwdOk = false;
    private UserInfo userInfo;
    private boolean isCanBind = false;
    private boolean isPhoneNumberOk = false;
    /**
     * The phone and email the user had when the fragment was created, kept so BIND_SUCCESS can
     * tell whether the account had either before binding.
     */
    private String recordTempPhone, recordTempEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the host to be a BindingPhoneActivity, otherwise this cast throws; the toast and
        // navigation calls below all go through it.
        activity = (BindingPhoneActivity) getActivity();
        // Assumes a logged-in user, because phoneNumber and useremail are read straight away.
        userInfo = UserManager.getInstance().getUserInfo();
        recordTempPhone = userInfo.phoneNumber;
        recordTempEmail = userInfo.useremail;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_phone_bind_operate_unit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        initData();
    }

    private void initView(View self) {
        tv_notices_bound = (TextView) self.findViewById(R.id.tv_notices_bound);
        et_input_phone_num = (EditText) self.findViewById(R.id.et_input_phone_num);
        et_input_phone_num.addTextChangedListener(new UserPhoneNumberInputTextWatcher());
        et_msg_verify_code = (EditText) self.findViewById(R.id.et_msg_verify_code);
        et_msg_verify_code.addTextChangedListener(new VerifyCodeInputTextWatcher());


        tv_send_code = (TextView) self.findViewById(R.id.tv_send_code);
        tv_btn_rebind = (TextView) self.findViewById(R.id.tv_btn_rebind);
        tv_btn_rebind.setOnClickListener(this);
        rl_send_code = (RelativeLayout) self.findViewById(R.id.rl_send_code);
        rl_send_code.setOnClickListener(this);


        et_auth_password = (EditText) self.findViewById(R.id.et_auth_password);
        iv_auth_eraser = (ImageView) self.findViewById(R.id.iv_auth_eraser);
        iv_auth_eraser.setOnClickListener(this);
        iv_auth_eye = (ImageView) self.findViewById(R.id.iv_auth_eye);
        iv_auth_eye.setOnClickListener(this);
        rl_auth_set_password = (RelativeLayout) self.findViewById(R.id.rl_auth_set_password);
        // On focus the hint is cleared and the eraser shown; on blur the hint comes back and the
        // eraser is hidden but keeps its space (INVISIBLE).
        et_auth_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_auth_password.setHint("");
                    iv_auth_eraser.setVisibility(View.VISIBLE);
                } else {
                    et_auth_password.setHint(getResources().getString(R.string.auth_password_hint));
                    iv_auth_eraser.setVisibility(View.INVISIBLE);
                }
            }
        });

        ll_btn_parent = (LinearLayout) self.findViewById(R.id.ll_btn_parent);


        tv_auth_notice = (TextView) self.findViewById(R.id.tv_auth_notice);
        iv_erase_phone_number = (ImageView) self.findViewById(R.id.iv_erase_phone_number);
        iv_erase_phone_number.setOnClickListener(this);
        iv_phone_icon = (ImageView) self.findViewById(R.id.iv_phone_icon);
        iv_shield_icon = (ImageView) self.findViewById(R.id.iv_shield_icon);
        // Only swaps the phone icon between its blue and grey versions to show focus.
        et_input_phone_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_phone_icon.setImageResource(R.mipmap.icon_phone_light_blue);
                } else {
                    iv_phone_icon.setImageResource(R.mipmap.icon_phone_grey);

                }
            }
        });
        et_msg_verify_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_shield_icon.setImageResource(R.mipmap.icon_shield_light_blue);
                } else {
                    iv_shield_icon.setImageResource(R.mipmap.icon_shield_grey);
                }
            }
        });
    }


    private void initData() {
        if (userInfo.registerType == 2) {
            if (userInfo.phoneNumber.isEmpty()) {

            }
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.rl_send_code) {
            // Stops early with a toast when offline, before the button is disabled, so the user
            // can simply try again.
            if (!CommUtils.hasInternet()) {
                activity.toast(R.string.net_error);
                return;
            }
            String et_phone_number = et_input_phone_num.getText().toString().trim();
            // Only the trimmed length is checked here, not the leading 1 that the text watcher
            // requires, so "23800000000" is still sent.
            if (et_phone_number.length() == 11) {
                // The send area stays disabled until SEND_FAILED turns it back on or the countdown
                // ends, which blocks repeated requests while one is in progress.
                rl_send_code.setClickable(false);
                rl_send_code.setFocusable(false);

                final String phoneNumber = et_input_phone_num.getText().toString().trim();
                UserManager.sendBindPhoneNumber(userInfo, phoneNumber, new ICallBack() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // Each callback forwards only its first argument, so both branches expect
                        // at least one value in objects.
                        sendMainHandlerMessage(SEND_SUCCESS, objects[0]);
                    }

                    @Override
                    public void onFailed(Object... objects) {
                        sendMainHandlerMessage(SEND_FAILED, objects[0]);
                    }
                });
            } else {
                activity.toast(R.string.phone_number_is_not_correct);
            }

        } else if (vId == R.id.tv_btn_rebind) {
            // isCanBind comes from checkCanBind, so the click does nothing unless the code has at
            // least 4 characters and the phone passed the watcher's pattern.
            if (isCanBind) {
                if (!CommUtils.hasInternet()) {
                    activity.toast(R.string.net_error);
                    return;
                }
                if (et_msg_verify_code.getText().toString().isEmpty() || et_input_phone_num.getText().toString().isEmpty()) {
                    activity.toast(R.string.please_complete_msg);
                    return;
                }
                // Rejects a bind until a send has succeeded, even when a code has been typed.
                if (!isSendSuccess) {
                    activity.toast(R.string.verify_code_is_error);
                    return;
                }
                if (!isPhoneNumberOk) {
                    activity.toast(R.string.please_enter_the_correct_phone_number);
                    return;
                }

                final String phone_bind = et_input_phone_num.getText().toString().trim();
                String check_sum = et_msg_verify_code.getText().toString().trim();

                UserManager.getInstance().bindPhoneNumber(phone_bind, check_sum, new ICallBack() {
                    @Override
                    public void onSuccess(Object... objects) {
                        Object response = objects[0];
                        sendMainHandlerMessage(BIND_SUCCESS, response);
                    }

                    @Override
                    public void onFailed(Object... objects) {
                        Object response = objects[0];
                        sendMainHandlerMessage(BIND_FAILED, response);
                    }
                });
            }
        } else if (vId == R.id.iv_auth_eraser) {
            et_auth_password.setText("");
        } else if (vId == R.id.iv_auth_eye) {
            changePasswordMode();
        } else if (vId == R.id.iv_erase_phone_number) {
            et_input_phone_num.setText("");
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected void processMainHandleMessage(Message m) {
        super.processMainHandleMessage(m);
        switch (m.what) {
            // The timer is created and scheduled only after the send succeeds, with no initial
            // delay, so the first tick runs at once and shows 59s.
            case SEND_SUCCESS:
                //发送验证码成功
                timeDown();
                timer.schedule(task, 0, 1000);
                isSendSuccess = true;
                activity.toast(activity.getResources().getString(R.string.phone_verify_code_send_success));

                break;
            // There is no break here, so a failed send turns the button back on and then falls
            // through to show m.obj as a String toast, the same as BIND_FAILED.
            case SEND_FAILED:
                rl_send_code.setFocusable(true);
                rl_send_code.setClickable(true);

            case BIND_FAILED:
                activity.toast((String) m.obj);
                break;

            case BIND_SUCCESS:
                ToastUtil.makeText(activity, activity.getResources().getString(R.string.phone_number_bind_success));
                // With registerType 2 and no phone or email when the fragment was created, the
                // user goes on to set a password; every other case closes the activity.
                if (userInfo.registerType == 2) {
                    if (recordTempPhone.isEmpty() && recordTempEmail.isEmpty()) {
                        activity.goSetPasswordFragment();
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
                break;


            // The label is updated before the check, so at the last tick, when recLen is -1, "-1s"
            // is replaced at once by the resend text. Counting from 60, this happens on the 61st
            // tick, about a minute after sending.
            case TIME_DOWN:
                tv_send_code.setText(recLen + "s");
                if (recLen < 0) {
                    // Both the timer and the task are cancelled, and timeDown builds new ones on
                    // the next send, since a cancelled Timer cannot be scheduled again.
                    timer.cancel();
                    task.cancel();
                    rl_send_code.setFocusable(true);
                    rl_send_code.setClickable(true);
                    tv_send_code.setText(R.string.resend_verify_code_message);
                    recLen = 60;
                }

                break;

        }

    }

    /**
     * Only creates the timer and task; the caller schedules them. The task lowers recLen off the
     * UI thread and reports each tick with a TIME_DOWN message.
     */
    public void timeDown() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                recLen--;
                sendMainHandlerMessage(TIME_DOWN, 0);
            }
        };
    }

    /**
     * Switches between two raw input-type values and the matching eye icon. eyesMode true means
     * the text is currently shown, so the next click hides it.
     */
    private void changePasswordMode() {
        if (eyesMode) {
            iv_auth_eye.setImageResource(R.mipmap.btn_password_hidden);
            et_auth_password.setInputType(0x81);

        } else {
            iv_auth_eye.setImageResource(R.mipmap.btn_password_display);
            et_auth_password.setInputType(0x90);
        }
        // Changing the input type moves the cursor, so it is put back at the end of the text.
        et_auth_password.setSelection(et_auth_password.getText().length());
        eyesMode = !eyesMode;
    }


    /**
     * Checks the trimmed password in a fixed order: empty, then characters outside printable
     * ASCII, then a length of 6 to 32. Each failure shows a toast and sets the field border; the
     * result is also saved in isPwdOk.
     */
    private boolean checkPassword() {
        String pwd = et_auth_password.getText().toString().trim();
        //处理密码
        if (pwd.isEmpty()) {
            ToastUtil.makeText(activity, R.string.password_can_not_be_null);
            isPwdOk = false;
            rl_auth_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
        } else {
            if (isHasChar(pwd)) {
                ToastUtil.makeText(activity, R.string.password_can_not_include_ch_char);
                isPwdOk = false;
                rl_auth_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
            } else {
                // Example: "abc12" has length 5 and fails, while "abc123" passes with the blue
                // border.
                if (pwd.length() < 6 || pwd.length() > 32) {
                    ToastUtil.makeText(activity, R.string.password_length_limit);
                    isPwdOk = false;
                    rl_auth_set_password.setBackgroundResource(R.drawable.shape_corner_red_error);
                } else {
                    isPwdOk = true;
                    rl_auth_set_password.setBackgroundResource(R.drawable.shape_corner_blue_default);
                }

            }
        }
        return isPwdOk;
    }

    /**
     * Returns true as soon as any character falls outside '!' to '~'. That range covers spaces and
     * all non-ASCII characters, so "ab c" returns true, and so does any Chinese character.
     */
    private boolean isHasChar(String str) {
        boolean isSpecialChar = false;
        char[] strChar = str.toCharArray();
        for (char c : strChar) {
            if (c < '!' || c > '~') {
                isSpecialChar = true;
                break;
            }
        }
        return isSpecialChar;
    }

    private void checkCanBind() {
        // The code field is trimmed before its length is counted, so "12 " counts as two
        // characters and leaves binding disabled.
        if (et_msg_verify_code.getText().toString().trim().length() >= 4 && isPhoneNumberOk) {
            // The button background follows isCanBind, so its colour always matches whether the
            // bind click will do anything.
            tv_btn_rebind.setBackgroundResource(R.drawable.selector_btn_blue);
            isCanBind = true;
        } else {
            tv_btn_rebind.setBackgroundResource(R.drawable.shape_corner_grey);
            isCanBind = false;
        }
    }

    class VerifyCodeInputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-runs the bind check after every edit of the code field.
            checkCanBind();
        }

    }


    class UserPhoneNumberInputTextWatcher implements TextWatcher {
        public UserPhoneNumberInputTextWatcher() {
            super();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides the erase icon. Any non-empty text shows it, whether or not the
            // number is valid.
            if (s.length() == 0) {
                isPhoneNumberOk = false;
                iv_erase_phone_number.setVisibility(View.GONE);
            } else {
                // The number must be 11 characters, start with 1 and contain only digits;
                // "13800000000" passes and "1380000000a" fails.
                if (s.toString().toCharArray().length == 11 && s.toString().matches("^1[0-9]{10}$")) {
                    isPhoneNumberOk = true;
                    iv_erase_phone_number.setVisibility(View.VISIBLE);
                } else {
                    isPhoneNumberOk = false;
                    iv_erase_phone_number.setVisibility(View.VISIBLE);
                }
            }
            // Run last, so the bind button reflects the isPhoneNumberOk value just set above.
            checkCanBind();
        }

        /**
         * 改变发送验证码按钮的样式
         *
         * @param canClick 是否可以发送
         */
        public void changeVerifyCodeStyle(boolean canClick) {
            // Switches the send button between white text on its pressed background and the
            // send_code colour on its default background.
            if (canClick) {
                tv_send_code.setTextColor(Color.WHITE);
                rl_send_code.setBackgroundResource(R.drawable.selector_send_verification_code_pressed);
            } else {
                tv_send_code.setTextColor(getResources().getColor(R.color.send_code));
                rl_send_code.setBackgroundResource(R.drawable.btn_send_verification_code_bg);
            }
        }

        //warn when the phone number already has its full length of 11 digits
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before every edit while the text is 11 characters long, so deleting a character
            // from a full number shows the same toast.
            if (s.length() == 11) {
                ToastUtil.makeText(activity, R.string.phone_number_not_allow_to_write);
            }
        }
    }

}
