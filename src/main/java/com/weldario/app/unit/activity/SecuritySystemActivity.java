/*
 * Shows a password re-entry screen whose tip text depends on the "channel" intent extra. Typing
 * updates the validate button's background and the public isCanModify flag through
 * PasswordTextWatcher, while checkInput runs a stricter check on the trimmed text and reports the
 * first failure as a toast. initView binds the public view fields before any controller is built,
 * so the controllers attached at the end of onCreate, which receive this activity, can reach them.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.SecuritySystemBaseController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;

import java.lang.reflect.Constructor;

/**
 * 安全体系
 *
 */
public class SecuritySystemActivity extends BaseActivity {

    public TextView tv_title;
    public TextView tv_validate;
    public TextView tv_forgot_password;
    public TextView security_system_tips;

    public RelativeLayout rl_password;
    public EditText et_password;
    public ImageView iv_password_eye;
    public ImageView iv_lock_icon;
    public ImageView iv_back;
    public TextView tv_error_notice;
    
    /**
     * Set by PasswordTextWatcher: true once the raw, untrimmed text has at least 6 characters,
     * false below that.
     */
    public boolean isCanModify = false;

    /**
     * False means the password is masked; changePwdEyesMode flips it after each toggle.
     */
    private boolean eyesMode = false;
    public String mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_security_system);

        // Null when the extra is absent; the equals checks below put the constant first, so null
        // matches no branch and the layout's default tip stays.
        mChannel = getIntent().getStringExtra("channel");

        initView();

        if("gesture".equals(mChannel)){
            security_system_tips.setText(R.string.security_system_tips_gesture);
        } else if ("accountCancel".equals(mChannel)) {
            tv_forgot_password.setVisibility(View.GONE);
            security_system_tips.setText(R.string.security_system_tips_cancel_account);
        } else if("notebookPassword".equals(mChannel))
            security_system_tips.setText(R.string.security_system_tips_gesture);

        // Built only after initView, so the public view fields the controller may read are already
        // bound.
        baseController=new SecuritySystemBaseController(this);
        String packageName=this.getPackageName();
        if (!packageName.equals("")){
            try{
                // Looks up a class of the same simple name under the runtime package name, which
                // must have a public constructor taking this activity type. Any failure (class
                // missing, no such constructor, a throwing constructor, or an object that is not a
                // BaseController) is caught and printed, leaving only baseController in place.
                Class<?> c=Class.forName(packageName.concat(".controller.SecuritySystemBaseController"));
                Constructor<?> construt=c.getConstructor(SecuritySystemActivity.class);
                Object object=construt.newInstance(this);
                otherControllers.add((BaseController)object);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_security_system);

        tv_validate = (TextView) findViewById(R.id.tv_validate);
        tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
        security_system_tips = (TextView) findViewById(R.id.security_system_tips);

        rl_password = (RelativeLayout) findViewById(R.id.rl_password);
        et_password = (EditText) findViewById(R.id.et_password);

        iv_password_eye = (ImageView) findViewById(R.id.iv_password_eye);
        iv_lock_icon = (ImageView) findViewById(R.id.iv_lock_icon);

        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_error_notice = (TextView) findViewById(R.id.tv_error_notice);

        // The lock icon follows focus: light blue while the field has focus, grey once it loses
        // it.
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    iv_lock_icon.setImageResource(R.mipmap.icon_lock_light_blue);
                else
                    iv_lock_icon.setImageResource(R.mipmap.icon_lock_grey);
            }
        });

        et_password.addTextChangedListener(new PasswordTextWatcher());
    }

    /**
     * Validates et_password through checkPassword, passing a newly created View as the divider
     * that checkPassword recolors; the result is true only when every rule passes.
     */
    public boolean checkInput() {
        View divider = new View(this);
        return checkPassword(et_password, divider);
    }

    /**
     * Rules run in order on the trimmed text, and only the first failing one is toasted: empty,
     * then CommUtils.isHasChar, then length outside 6 to 32 inclusive. For example "  abcde "
     * trims to 5 characters and fails on length, while a 32-character password passes. The divider
     * gets the theme-dependent neutral color on empty input or success, and red on the other two
     * failures.
     */
    private boolean checkPassword(EditText et_pwd, View divider) {
        String pwd = et_pwd.getText().toString().trim();
        boolean flag = false;
        if (pwd.isEmpty()) {
            ToastUtil.makeText(this, R.string.password_can_not_be_null);
            if (NightModeToggle.getState())
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.clay));
            else
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.alice_white));
        } else if (CommUtils.isHasChar(pwd)) {
            ToastUtil.makeText(this, R.string.password_can_not_include_ch_char);
            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.color_red));
        } else if (pwd.length() < 6 || pwd.length() > 32) {
            ToastUtil.makeText(this, R.string.password_length_limit);
            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.color_red));
        } else {
            flag = true;
            if (NightModeToggle.getState())
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.clay));
            else
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.alice_white));
        }
        return flag;
    }

    /**
     * With eyesMode false the text becomes visible and the open-eye icon shows; with it true the
     * password variation and the closed-eye icon are restored.
     */
    public void changePwdEyesMode(ImageView iv, EditText et_pwd) {
        if(eyesMode) {
            iv.setImageResource(R.mipmap.icon_eye_closed_light_blue);
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            iv.setImageResource(R.mipmap.icon_eye_light_blue);
            et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Moves the cursor to the end of the text after the input type is replaced; the flag is
        // flipped last so the next call takes the other branch.
        et_pwd.setSelection(et_pwd.getText().length());
        eyesMode = !eyesMode;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the raw length without trimming, so "   abc" (6 characters) enables the button
            // and sets isCanModify even though checkPassword would reject the trimmed "abc".
            if(s.toString().length() >= 6) {
                tv_validate.setBackgroundResource(R.drawable.selector_btn_blue);
                isCanModify = true;
            } else {
                tv_validate.setBackgroundResource(R.drawable.shape_corner_grey);
                isCanModify = false;
            }
        }
    }
}
