/*
 * Binds the account settings views to public fields for the controllers attached in onCreate, and
 * owns the slide-up bottom action panel with its dimming mask. bottomAnim drives the panel height
 * with a ValueAnimator while the mask fades with one of two AlphaAnimations, both over 300 ms, and
 * tapping the mask runs the collapse. flagMasking records whether the last call opened or closed
 * the panel.
 */
package com.weldario.app.unit.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.SettingsController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

import java.lang.reflect.Constructor;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{
    public TextView tv_user_account;
    public TextView tv_email;
    public TextView tv_auth_state;
    public TextView tv_auth_state_qq;
    public TextView tv_auth_state_fb;
    public TextView tv_account;
    public TextView tv_user_phone;
    public TextView tv_user_phone2;
    public LinearLayout rl_account_info;
    public LinearLayout rl_user_phone;
    public LinearLayout rl_user_pwd_info;
    public LinearLayout ll_email;
    public LinearLayout ll_auth_login;
    public LinearLayout ll_auth_login_qq;
    public LinearLayout ll_auth_login_fb;
    public View divider_account;
    public View divider_bind_phone;
    public View divider_email;
    public View divider_modify_password;
    public View divider_wx;
    public ImageView delete_user;
    public RelativeLayout layout_bottom_action;
    public View view_masking;

    private Animation animationIn;
    private Animation animationOut;

    /**
     * Set at the start of bottomAnim: true when opening, false when closing.
     */
    boolean flagMasking = false;
    boolean flagMail = false;
    boolean flagPhone = false;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_settings);
        mContext=this;

        initView();
        initAnim();
        // Created after initView and initAnim, so the public view fields and animations exist
        // before the controller is built.
        baseController=new SettingsController(this);

        String pkgName=this.getPackageName();
        if (!pkgName.equals("")){
            try {
                // Looks up a same-named class under the runtime package name with a public
                // constructor taking this activity; any lookup, construction or cast failure is
                // caught and printed, leaving only baseController.
                Class<?> c=Class.forName(pkgName.concat(".controller.SettingsController"));
                Constructor<?> constructor=c.getConstructor(SettingsActivity.class);
                Object object=constructor.newInstance(this);
                otherControllers.add((BaseController)object);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        tv_user_account=(TextView)findViewById(R.id.tv_user_account);
        rl_account_info=(LinearLayout)findViewById(R.id.rl_account_info);
        tv_user_phone=(TextView)findViewById(R.id.tv_user_phone);
        tv_user_phone2=(TextView)findViewById(R.id.tv_user_phone2);
        rl_user_phone=(LinearLayout)findViewById(R.id.rl_user_phone);
        rl_user_pwd_info=(LinearLayout)findViewById(R.id.rl_user_pwd_info);
        ll_email = (LinearLayout)findViewById(R.id.ll_email);
        ll_auth_login=(LinearLayout) findViewById(R.id.ll_auth_login);
        ll_auth_login_qq=(LinearLayout) findViewById(R.id.ll_auth_login_qq);
        ll_auth_login_fb=(LinearLayout) findViewById(R.id.ll_auth_login_facebook);

        findViewById(R.id.iv_back).setOnClickListener(this);

        divider_account = (View)findViewById(R.id.divider_account);
        divider_bind_phone = (View)findViewById(R.id.divider_bind_phone);
        divider_email = (View)findViewById(R.id.divider_email);
        divider_modify_password = (View)findViewById(R.id.divider_modify_password);
        divider_wx = (View)findViewById(R.id.divider_wx);

        tv_account = (TextView)findViewById(R.id.tv_account);
        tv_email = (TextView)findViewById(R.id.tv_email);
        tv_auth_state=(TextView)findViewById(R.id.tv_auth_state);
        tv_auth_state_qq=(TextView)findViewById(R.id.tv_auth_state_qq);
        tv_auth_state_fb=(TextView)findViewById(R.id.tv_auth_state_fb);
        layout_bottom_action = (RelativeLayout)findViewById(R.id.layout_bottom_action);
        view_masking = (View)findViewById(R.id.view_masking);
        delete_user = (ImageView)findViewById(R.id.delete_user);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //蒙板淡入淡出的透明度动画
    private void initAnim(){
        // Fade-in runs from fully transparent to opaque; fill-after keeps the final alpha once it
        // ends, so the mask does not return to its normal alpha.
        animationIn=new AlphaAnimation(0,1);
        animationIn.setDuration(300);
        animationIn.setFillAfter(true);

        // Mirror fade-out over the same 300 ms, also held at its final value.
        animationOut=new AlphaAnimation(1,0);
        animationOut.setDuration(300);
        animationOut.setFillAfter(true);
    }

    //展开和收起底部布局及其后面屏幕蒙板的动画
    ValueAnimator mAnimator;
    /**
     * flag true grows layout_bottom_action from 0 to height, false shrinks it from height to 0.
     * For example bottomAnim(true, 400) sets the height through values from 0 up to 400 over 300
     * ms, and a later tap on the mask calls bottomAnim(false, 400) to run it back down. height
     * should be the panel's full open height in pixels, since it is written straight into the
     * layout params.
     */
    public void bottomAnim(final boolean flag, final int height) {
        if (flag) {
            flagMasking = true;
            mAnimator = ValueAnimator.ofInt(0, height);
        } else {
            flagMasking = false;
            mAnimator = ValueAnimator.ofInt(height, 0);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing the LayoutParams field alone does not lay the view out again;
                // requestLayout makes each new height take effect.
                int val = (Integer) mAnimator.getAnimatedValue();
                layout_bottom_action.getLayoutParams().height = val;
                layout_bottom_action.requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // On open the mask becomes visible and clickable before fading in, so taps on it
                // reach the listener set below.
                if (flag) {
                    view_masking.setVisibility(View.VISIBLE);
                    view_masking.setClickable(true);
                    view_masking.startAnimation(animationIn);
                } else {
                    view_masking.startAnimation(animationOut);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On close the mask is hidden and made unclickable only after the height reaches
                // 0, so the fade-out runs on a visible view.
                if (!flag) {
                    view_masking.setVisibility(View.GONE);
                    view_masking.setClickable(false);
                }
            }
        });
        // Replaced on every call; it closes the panel with the same height it was opened with.
        view_masking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAnim(false, height);
            }
        });
        mAnimator.setDuration(300);
        mAnimator.start();
    }
}
