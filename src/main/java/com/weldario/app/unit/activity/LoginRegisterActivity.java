/*
 * Hosts login and registration as fragments swapped in one container. The login fragment is added
 * first, and changePageFrg moves between login, phone registration and mail registration with
 * slide animations, updating the title and the switch text. backCount records how many
 * registration steps back presses unwind before the activity itself closes. A soft-keyboard
 * listener raises the current fragment's content and hides its logo while the keyboard is open,
 * then restores both. Two intent flags set up the launch: gestureLogin is passed to the login
 * fragment, and normal hides the back icon and drops the custom exit animation.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.SoftKeyBoardListener;
import com.weldario.app.unit.compoment.SoftKeyboardState;
import com.weldario.app.unit.fragment.LoginFragment;
import com.weldario.app.unit.fragment.RegisterMailFragment;
import com.weldario.app.unit.fragment.RegisterPhoneFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.multiphoto.Utils;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 登录注册页面
 */
public class LoginRegisterActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    // 邮箱注册fragment
    private RegisterMailFragment mRegMailFrg;
    // 手机注册fragment
    private RegisterPhoneFragment mRegPhoneFrg;
    // 登陆fragment
    private LoginFragment mLoginFrg;
    /**
     * Fragment now shown in ll_frag_container; onClick, changePageFrg, onBackPressed, onStop and
     * the keyboard listener all branch on its type.
     */
    private Fragment currentFrg;
    /**
     * Time of the last changePageFrg call; onClick ignores switch taps that come within 500 ms of
     * it.
     */
    private long startChangeTime = 0;
    private boolean flagMailFrag = true;
    /**
     * Number of forward registration steps that back presses still have to undo, kept between 0
     * and 2. changePageFrg(false) raises it up to 2, and each back press from a registration page
     * lowers it by one.
     */
    private int backCount;
    public LinearLayout base_content;

    public ImageView iv_back;

    public TextView tv_title;
    private TextView tv_register_or_login;

    public RelativeLayout rl_top_bar;
    private EditText editText;

    /**
     * Set once the keyboard-open branch has moved the layout, so a hide event restores it only
     * after an open, and only once.
     */
    private boolean isChangeLocated = false;

    private boolean gestureLogin;
    private boolean normal;
    /**
     * Last non-zero keyboard height reported by the listener; 0 until one arrives.
     */
    public int keyboardHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        // Asks the window to draw the system bar backgrounds itself.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.act_login_regist_unit);
        gestureLogin = getIntent().getBooleanExtra("gestureLogin", false);
        normal = getIntent().getBooleanExtra("normal", false);
        initView();
        initKeyboard();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.editText);

        tv_register_or_login = (TextView) findViewById(R.id.tv_register_or_login);
        tv_register_or_login.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        if (normal) {
            iv_back.setVisibility(View.GONE);
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        base_content = (LinearLayout) findViewById(R.id.base_content);
        // gestureLogin reaches the login fragment through its arguments bundle, which is set
        // before the fragment is added.
        mLoginFrg = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("gestureLogin", gestureLogin);
        mLoginFrg.setArguments(args);
        currentFrg = mLoginFrg;

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The first page is added; later switches in changePageFrg and goLoginFrg replace whatever
        // the container holds.
        ft.add(R.id.ll_frag_container, currentFrg);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
        if (id == R.id.tv_register_or_login) {
            long time = System.currentTimeMillis();
            // For example, with the last switch at t=1000 ms, a tap at 1400 is dropped and one at
            // 1600 goes through. From login it opens phone registration with changePageFrg(false).
            // From phone registration it returns to login with changePageFrg(true), which leaves
            // backCount unchanged.
            if (time - startChangeTime > 500) {
                if (currentFrg instanceof LoginFragment && mLoginFrg != null) {
                    changePageFrg(false);
                } else if (currentFrg instanceof RegisterPhoneFragment
                        && mRegPhoneFrg != null) {
                    changePageFrg(true);
                }
            }
        }

    }

    public void goLoginFrg() {
        // Only the mail page is swapped for login; from any other page the current fragment is
        // replaced by itself.
        if (currentFrg instanceof RegisterMailFragment) {
            if (mLoginFrg == null) {
                mLoginFrg = new LoginFragment();
            }
            currentFrg = mLoginFrg;
        }
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(R.id.ll_frag_container, currentFrg);
        transaction.commit();
    }

    /**
     * fragment切换
     */
    public void changePageFrg(boolean isNormal) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // isNormal true means a backward move: it sends phone registration back to login and skips
        // the backCount increment.
        boolean isRegister = isNormal;
        startChangeTime = System.currentTimeMillis();
        CommUtils.hintKbTwo(editText);
        // Made visible for every switch; only the mail branch hides it again.
        tv_register_or_login.setVisibility(View.VISIBLE);
        if (currentFrg instanceof LoginFragment) {
            tv_title.setText("");
            tv_register_or_login.setText(getResources().getString(
                    R.string.login_remind));
            if (mRegPhoneFrg == null) {
                mRegPhoneFrg = new RegisterPhoneFragment();
            }
            currentFrg = mRegPhoneFrg;
            ft.setCustomAnimations(R.anim.anim_left_to_right_show,
                    R.anim.anim_tra_f_left_t_right_hide);
        } else if (currentFrg instanceof RegisterMailFragment) {
            tv_title.setText("");
            tv_register_or_login.setText(getResources().getString(
                    R.string.login_remind));

            if (mRegPhoneFrg == null) {
                mRegPhoneFrg = new RegisterPhoneFragment();
            }
            currentFrg = mRegPhoneFrg;
            ft.setCustomAnimations(R.anim.anim_tra_f_right_t_left_show,
                    R.anim.anim_tra_f_right_t_left_hide);
        } else if (currentFrg instanceof RegisterPhoneFragment && !isRegister) {
            tv_title.setText("");
            tv_register_or_login.setVisibility(View.GONE);
            if (mRegMailFrg == null) {
                mRegMailFrg = new RegisterMailFragment();
            }
            currentFrg = mRegMailFrg;
            ft.setCustomAnimations(R.anim.anim_left_to_right_show,
                    R.anim.anim_tra_f_left_t_right_hide);
        } else {
            tv_title.setText("");
            tv_register_or_login.setText(getResources().getString(
                    R.string.register_remind));
            if (mLoginFrg == null) {
                mLoginFrg = new LoginFragment();
            }
            currentFrg = mLoginFrg;
            ft.setCustomAnimations(R.anim.anim_tra_f_right_t_left_show,
                    R.anim.anim_tra_f_right_t_left_hide);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(R.id.ll_frag_container, currentFrg);
        // Trace: login to phone takes it from 0 to 1, phone to mail from 1 to 2, and a further
        // forward call leaves it at 2.
        if (!isRegister && backCount < 2) {
            backCount++;
        }
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is consumed here and sent to onBackPressed on key down, so the base class doesn't
        // handle it a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Unwinds registration: from mail, changePageFrg(true) goes to phone registration; from
        // phone, it goes to login, and each step lowers backCount. With backCount 2 on the mail
        // page, two presses reach login with backCount 0, and a third closes the activity.
        if (backCount > 0 && currentFrg instanceof RegisterMailFragment) {
            Utils.closeKeyboard(tv_title, this);
            changePageFrg(true);
            backCount--;
        } else if (backCount > 0 && currentFrg instanceof RegisterPhoneFragment) {
            Utils.closeKeyboard(tv_title, this);
            changePageFrg(true);
            backCount--;
        } else {
            super.onBackPressed();
            // When normal is set, the default exit transition is kept.
            if (!normal)
                overridePendingTransition(
                        R.anim.anim_not_change,
                        R.anim.anim_tra_f_left_t_right_hide);
        }
    }

    public void showOrHideTopbar(boolean show) {
        if (show) {
            rl_top_bar.setVisibility(View.VISIBLE);
        } else {
            rl_top_bar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Closes the login fragment's loading dialog as the screen stops, but only while login is
        // the page shown.
        if (currentFrg instanceof LoginFragment && mLoginFrg != null) {
            mLoginFrg.dismissLoadingDialog();
        }
        super.onStop();
    }

    private void initKeyboard() {
        SoftKeyBoardListener.setListener(this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

                    int layoutTranslate = 0;

                    long translateDuration = 100;
                    long logoDuration = 250;
                    long delayTime = 100;

                    @Override
                    public void keyBoardState(SoftKeyboardState state) {
                        // On open, the logo shrinks and fades to nothing over 250 ms. After 150 ms
                        // the content moves up by the bottom of tv_yin_ji (tv_phone_reg on the
                        // phone page) in 100 ms; a bottom of 320 px gives translationY -320. Only
                        // login and phone registration react here.
                        if (state == SoftKeyboardState.STATE_OPEN) {
                            if (currentFrg instanceof LoginFragment) {
                                tv_title.setText(R.string.login_register_login);
                                layoutTranslate = mLoginFrg.tv_yin_ji
                                        .getBottom();
                                ViewPropertyAnimator
                                        .animate(
                                                mLoginFrg.iv_logo_frg_login)
                                        .alpha(0).scaleX(0).scaleY(0)
                                        .setDuration(logoDuration).start();
                                ViewPropertyAnimator
                                        .animate(mLoginFrg.ll_content_parent)
                                        .translationY(-layoutTranslate)
                                        .setDuration(translateDuration)
                                        .setStartDelay(150);
                            }
                            if (currentFrg instanceof RegisterPhoneFragment) {
                                tv_title.setText(R.string.login_register_register);
                                layoutTranslate = mRegPhoneFrg.tv_phone_reg
                                        .getBottom();
                                ViewPropertyAnimator
                                        .animate(
                                                mRegPhoneFrg.iv_logo_frg_login)
                                        .alpha(0).scaleX(0).scaleY(0)
                                        .setDuration(logoDuration).start();
                                ViewPropertyAnimator
                                        .animate(
                                                mRegPhoneFrg.ll_content_parent)
                                        .translationY(-layoutTranslate)
                                        .setDuration(translateDuration)
                                        .setStartDelay(150);
                            }
                            // Set on every open, the mail page included, so the next hide always
                            // clears the title.
                            isChangeLocated = true;
                        } else if (state == SoftKeyboardState.STATE_HIDE
                                && isChangeLocated) {
                            if (currentFrg instanceof LoginFragment) {
                                ViewPropertyAnimator
                                        .animate(mLoginFrg.ll_content_parent)
                                        .translationY(0)
                                        .setDuration(translateDuration).start();
                                ViewPropertyAnimator
                                        .animate(
                                                mLoginFrg.iv_logo_frg_login)
                                        .alpha(1).scaleX(1).scaleY(1)
                                        .setDuration(logoDuration)
                                        .setStartDelay(delayTime);
                            }
                            if (currentFrg instanceof RegisterPhoneFragment) {
                                ViewPropertyAnimator
                                        .animate(mRegPhoneFrg.ll_content_parent)
                                        .translationY(0)
                                        .setDuration(translateDuration).start();
                                ViewPropertyAnimator
                                        .animate(
                                                mRegPhoneFrg.iv_logo_frg_login)
                                        .alpha(1).scaleX(1).scaleY(1)
                                        .setDuration(logoDuration)
                                        .setStartDelay(delayTime);

                            }
                            tv_title.setText("");
                            isChangeLocated = false;
                        }
                    }

                    @Override
                    public void initKeyboardHeight(int keyboardHeight) {
                        // A zero height is ignored, so an earlier measured value is kept.
                        if (keyboardHeight != 0)
                            LoginRegisterActivity.this.keyboardHeight = keyboardHeight;
                    }
                });
    }
}
