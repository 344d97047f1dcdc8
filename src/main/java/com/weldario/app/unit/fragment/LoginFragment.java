/*
 * Drives the account login screen: it binds the username and password fields, their erase and
 * visibility icons, a shared notice line and third-party login rows, then hands the root view to
 * LoginFragmentController and, when one can be loaded by reflection, a second controller. The
 * controllers call back into the public fields and methods here to validate input, toggle password
 * visibility, show or close a progress dialog and search saved accounts. The view fields stay null
 * until onViewCreated has run initComponent, so these calls only work after that.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.compoment.AccountsView;
import com.weldario.app.unit.controller.LoginFragmentController;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class LoginFragment extends BaseFragment {
    public RelativeLayout base_content;
    public AccountsView mPopWindow;
    public EditText et_username;
    public EditText et_pwd;
    public TextView tv_forget_pwd;
    public TextView tv_yin_ji;
    /**
     * Saved accounts loaded once in onCreate, before the view exists; index 0 is pre-filled into
     * the username box and regexMatchAccountList searches the list in order.
     */
    public ArrayList<String> accountList;//存储账号的list
    public TextView tv_msg_notices;
    public TextView tv_login;

    public RelativeLayout rl_username_login;
    public RelativeLayout rl_pwd_login;

    public ImageView iv_more_account;//更多登录账号
    public ImageView iv_erase_username;//清除用户名
    public ImageView iv_pwd_eye;//密码可视或不可视
    public ImageView iv_password_erase;//清除密码

    public ImageView iv_logo_frg_login;

    /**
     * True while the password is shown as plain text; it starts false, so the first call to
     * changePwdEyesMode shows the password.
     */
    private boolean eyesMode = false;
    private LoginRegisterActivity activity;
    private boolean isUserNameOk;
    private boolean isPwdOk;
    public LinearLayout layout_other_platform;//其他平台

    public LinearLayout ll_content_parent;
    public ImageView login_wx;
    public ImageView login_qq;
    public ImageView login_wb;
    public TextView mTokenText;

    public RelativeLayout rl_login_wx;//微信登录
    public RelativeLayout rl_login_qq;//QQ登录
    public RelativeLayout rl_login_wb;//微博登录
    //第三方授权的请求码
    private static final int AUTHORIZE_QQ = 102;
    private static final int AUTHORIZE_WB = 103;

    //弹出框
    public AlertDialog mOAuthAttentionDialog;
    public MaterialDialog materialDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means only LoginRegisterActivity can host this fragment; any other host throws
        // ClassCastException here.
        activity = (LoginRegisterActivity) getActivity();
        this.accountList = AccountsView.getAccountList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_login_unit, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        initComponent(v);
    }

    private void initComponent(View v) {
        base_content = (RelativeLayout) v.findViewById(R.id.base_content);
        tv_login = (TextView) v.findViewById(R.id.tv_login);
        tv_forget_pwd = (TextView) v.findViewById(R.id.tv_forget_pwd);
        //设置忘记密码文字下面有下划线
        tv_forget_pwd.getPaint().setFlags(8);
        tv_forget_pwd.getPaint().setAntiAlias(true);

        rl_username_login = (RelativeLayout) v.findViewById(R.id.rl_username_login);
        rl_pwd_login = (RelativeLayout) v.findViewById(R.id.rl_pwd_login);

        iv_more_account = (ImageView) v.findViewById(R.id.iv_more_account);
        iv_erase_username = (ImageView) v.findViewById(R.id.iv_erase_username);
        iv_pwd_eye = (ImageView) v.findViewById(R.id.iv_pwd_eye);
        iv_password_erase = (ImageView) v.findViewById(R.id.iv_password_erase);
        et_username = (EditText) v.findViewById(R.id.et_username);
        et_pwd = (EditText) v.findViewById(R.id.et_pwd);
        // While focused, the password hint is cleared and the erase icon shown; on blur the hint
        // returns and the icon becomes INVISIBLE, so it still keeps its layout space.
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_pwd.setHint("");
                    iv_password_erase.setVisibility(View.VISIBLE);
                } else {
                    et_pwd.setHint(getResources().getString(R.string.password_hint));
                    iv_password_erase.setVisibility(View.INVISIBLE);
                }
            }
        });
        if (accountList != null && accountList.size() > 0) {
            et_username.setText(accountList.get(0));
        }

        // The watcher is registered after the pre-fill, so it does not run for that setText call.
        et_username.addTextChangedListener(new UserNameInputListener());
        // The erase icon is visible only while the field is focused and non-empty; on blur it is
        // hidden and the hint restored. An empty field also resets the row to the blue default
        // border, replacing a red error border.
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = et_username.getText().toString();
                if (str.isEmpty()) {
                    iv_erase_username.setVisibility(View.GONE);
                    rl_username_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
                } else {
                    iv_erase_username.setVisibility(View.VISIBLE);
                }
                if (!hasFocus) {
                    iv_erase_username.setVisibility(View.GONE);
                    et_username.setHint(getResources().getString(R.string.account_hint));
                } else {
                    et_username.setHint("");
                }
            }
        });
        tv_msg_notices = (TextView) v.findViewById(R.id.tv_msg_notices);

        tv_yin_ji = (TextView) v.findViewById(R.id.tv_yin_ji);
        ll_content_parent = (LinearLayout) v.findViewById(R.id.ll_content_parent);
        iv_logo_frg_login = (ImageView) v.findViewById(R.id.iv_logo_frg_login);

        login_wx = (ImageView) v.findViewById(R.id.login_wx);
        login_qq = (ImageView) v.findViewById(R.id.login_qq);
        login_wb = (ImageView) v.findViewById(R.id.login_wb);
        mTokenText = (TextView) v.findViewById(R.id.tv_sina_token);

        rl_login_wx = (RelativeLayout) v.findViewById(R.id.rl_login_wx);
        rl_login_qq = (RelativeLayout) v.findViewById(R.id.rl_login_qq);
        rl_login_wb = (RelativeLayout) v.findViewById(R.id.rl_login_wb);

        layout_other_platform = (LinearLayout) v.findViewById(R.id.layout_other_platform);

        baseController = new LoginFragmentController(activity, this, v);

        // Builds the name <package>.controller.LoginFragmentController from the running app's
        // package, e.g. a.b gives a.b.controller.LoginFragmentController; that class needs a
        // public (LoginRegisterActivity, LoginFragment, View) constructor and must be a
        // BaseController. If any step throws, the stack trace is printed and login runs with
        // baseController alone.
        String packageName = activity.getPackageName();
        if (!packageName.equals("")) {
            try {
                Class cls = Class.forName(packageName + ".controller.LoginFragmentController");
                Constructor con = cls.getConstructor(LoginRegisterActivity.class, LoginFragment.class, View.class);
                Object delegateInstance = con.newInstance(activity, this, v);
                otherControllers.add((BaseController) delegateInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the erase icon in step with typing: shown for non-empty text, hidden with the border
     * reset once the field is emptied.
     */
    class UserNameInputListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = et_username.getText().toString();
            if (str.isEmpty()) {
                iv_erase_username.setVisibility(View.GONE);
                rl_username_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
            } else {
                iv_erase_username.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Validates the trimmed username, leaving the field text untrimmed: empty gives the null
     * message with the default border, text that CommUtils.isHasChar flags gives the character
     * message with a red border, and anything else clears the notice. checkPassword writes the
     * same notice view, so a passing check run second clears a failure message left by the first.
     */
    public boolean checkUserName() {
        String username = et_username.getText().toString().trim();
        if (username.isEmpty()) {
            tv_msg_notices.setText(R.string.username_can_not_be_null);
            isUserNameOk = false;
            rl_username_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
        } else {
            iv_erase_username.setVisibility(View.VISIBLE);
            if (CommUtils.isHasChar(username)) {
                tv_msg_notices.setText(R.string.username_can_not_include_ch_char);
                isUserNameOk = false;
                rl_username_login.setBackgroundResource(R.drawable.shape_corner_red_error);
            } else {
                tv_msg_notices.setText("");
                isUserNameOk = true;
                rl_username_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
            }
        }
        return isUserNameOk;
    }

    /**
     * Rules run in order (empty, CommUtils.isHasChar, then length 6 to 32 inclusive), and the
     * first failure sets the notice. Example: "abc12" (5 chars) fails on length with a red border,
     * "abc123" passes, 33 characters fail again; an empty password keeps the default border.
     */
    public boolean checkPassword() {
        String password = et_pwd.getText().toString().trim();

        if (password.isEmpty()) {
            tv_msg_notices.setText(getResources().getString(R.string.password_can_not_be_null));
            isPwdOk = false;
            rl_pwd_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
        } else if (CommUtils.isHasChar(password)) {
            tv_msg_notices.setText(getResources().getString(R.string.password_can_not_include_ch_char));
            isPwdOk = false;
            rl_pwd_login.setBackgroundResource(R.drawable.shape_corner_red_error);
        } else if (password.length() < 6 || password.length() > 32) {
            tv_msg_notices.setText(getResources().getString(R.string.password_length_limit));
            isPwdOk = false;
            rl_pwd_login.setBackgroundResource(R.drawable.shape_corner_red_error);
        } else {
            isPwdOk = true;
            rl_pwd_login.setBackgroundResource(R.drawable.shape_corner_blue_default);
            tv_msg_notices.setText("");
        }
        return isPwdOk;
    }

    //对编辑框密码进行可见或不可见操作
    public void changePwdEyesMode() {
        /**
         * 1.点击切换密码可视或不可视
         * 2.注意设置密码的时候需要保持inputType的一致
         * 3.保持光标在最后面
         */
        if (eyesMode) {
            // eyesMode true means the text is visible now, so this branch hides it and the else
            // branch shows it.
            iv_pwd_eye.setImageResource(R.mipmap.btn_password_hidden);
            //使密码不可见
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            iv_pwd_eye.setImageResource(R.mipmap.btn_password_display);
            //使密码可见
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is placed after the last character
        // before the flag is flipped.
        et_pwd.setSelection(et_pwd.getText().length());
        eyesMode = !eyesMode;
    }

    public void onSelected() {

    }

    public void refresh() {

    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides rl_login_qq or rl_login_wx when CommUtils reports that client missing, and the whole
     * other-platform block only when both are missing; rl_login_wb is not touched.
     */
    private void renderView() {
        boolean hasQQ = CommUtils.isQQClientAvailable(activity);
        boolean hasWX = CommUtils.isWeixinAvilible(activity);

        if (!hasQQ) {
            rl_login_qq.setVisibility(View.GONE);
        }

        if (!hasWX) {
            rl_login_wx.setVisibility(View.GONE);
        }

        if (!hasQQ && !hasWX) {
            layout_other_platform.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 菊花
     *
     * @param resID
     */
    public void showLoadingDialog(int resID) {
        // Indeterminate progress (progress(true, 0)) with the given string resource as text; the
        // reference is kept for dismissLoadingDialog.
        materialDialog = new MaterialDialog.Builder(activity)
                .title(R.string.please_wait_a_moment)
                .content(activity.getResources().getString(resID))
                .progress(true, 0)
                .show();
    }

    public void dismissLoadingDialog() {
        // The reference is cleared only after a showing dialog is dismissed; a dialog no longer
        // showing stays referenced.
        if (materialDialog == null) return;
        if (materialDialog.isShowing()) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }

    /**
     * 查找第一个包含输入内容的账号的位置
     *
     * @param data
     */
    public ArrayList<Integer> regexMatchAccountList(String data) {
        // Matching is plain substring containment via indexOf, and the loop stops at the first
        // hit, so the result holds at most one index. Example: accounts [alice, bob, bobby] with
        // data "bob" give [1]; no match or a null or empty list gives an empty list.
        ArrayList<Integer> ret = new ArrayList<>();
        if (accountList == null || accountList.size() <= 0) return ret;
        for (int i = 0; i < accountList.size(); i++) {
            String account = accountList.get(i);
            if (account.indexOf(data) != -1) {
                ret.add(i);
                break;
            }
        }
        return ret;
    }
}
