/*
 * Hosts the user-centre screen. It inflates its layout, places an AccountFragment in the fragment
 * container unless one is already attached, and routes the hardware back key through
 * onBackPressed. On back, if the application's mode-changed flag is set, it clears the flag and
 * relaunches the main screen through an intent limited to this package. It then switches and
 * finishes the activity held in the static field, and finishes itself. nightSwitchAnim lays a
 * screenshot of the root layout over the screen and fades it out, so a theme change shows as a
 * cross-fade.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.AccountFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.BitmapUtils;

/**
 * 功能：用户中心
 */
public class AccountActivity extends BaseFragmentActivity implements View.OnClickListener {
    private AccountFragment mAccountFragment;

    /**
     * Set by other code. When it is non-null and the mode-changed flag is set on back, it is
     * switched to day mode and finished.
     */
    public static BaseFragmentActivity activity;
    private LinearLayout account_base;
    private ImageView ivScreenShot;
    private Bitmap screenBit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so both the window and the
        // inflated layout use it.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_unit);
        initView();
    }

    /**
     * 初始化话
     */
    private void initView() {
        account_base = (LinearLayout) findViewById(R.id.account_base);
        ivScreenShot = (ImageView) findViewById(R.id.iv_screen_shot);

        // /////////////////////////////////
        // 创建列表项fragment
        // /////////////////////////////////
        mAccountFragment = (AccountFragment) getSupportFragmentManager().findFragmentById(R.id.ll_frag_container);
        // After the activity is recreated, the fragment manager restores the fragment into the
        // container, so adding another would stack a duplicate. The restored one is reused and
        // setup stops here.
        if (mAccountFragment != null) {
            return;
        }
        mAccountFragment = new AccountFragment();
        Bundle bundle = new Bundle();
        mAccountFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // 把fragment放入 列表容器中
        transaction.add(R.id.ll_frag_container, mAccountFragment);// 资源文件中，LinearLayout的id名
        // 提交更改
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕获返回键
        boolean flag = false;
        // Back is consumed here so that the mode-change handling in onBackPressed runs; other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 捕获返回键

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is cleared before relaunching, so later back presses take the plain close path.
        if (YinjiApplication.isModeChanged) {
            YinjiApplication.isModeChanged = false;
            Intent intent = new Intent();
            intent.setAction(YinjiApplication.getmMainAction());
            intent.setPackage(getPackageName());
            startActivity(intent);
            if (activity != null) {
                activity.changeToDay();
                activity.finish();
            }
            this.finish();
        }
        // This runs on every back press and gives the closing screen its slide-out exit animation.
        overridePendingTransition(R.anim.anim_not_change, R.anim.anim_tra_f_right_t_left_hide);
    }

    public void nightSwitchAnim() {
        if (screenBit != null && screenBit.isRecycled()) {
            screenBit.recycle();
        }
        // The screenshot is shown full-size on top of the real layout, so the content below stays
        // hidden until the fade ends.
        screenBit = BitmapUtils.getViewBitmap(account_base);
        ivScreenShot.setImageBitmap(screenBit);
        ivScreenShot.setVisibility(View.VISIBLE);
        startAnimation();
    }

    private void startAnimation() {
        // Fades from fully opaque to transparent over 1000 ms. Fill-after keeps the last frame
        // until the end callback hides the overlay.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);//初始化渐变动画，参数分别标识初始透明度和最终透明度
        animation.setDuration(1000);//动画执行时间
        animation.setFillAfter(true);//动画停止后停在最后一帧
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivScreenShot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ivScreenShot.startAnimation(animation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenBit != null && screenBit.isRecycled()) {
            screenBit = null;
        }
    }

}
