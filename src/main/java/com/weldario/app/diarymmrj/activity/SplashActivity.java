/*
 * Launch screen: inflates the splash layout, publishes the boot image view in a public field, and
 * only then creates SplashController with this activity, so boot_pic is already set when the
 * controller receives the activity.
 */
package com.weldario.app.diarymmrj.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.weldario.app.diarymmrj.R;
import com.weldario.app.diarymmrj.controller.SplashController;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * 启动页：显示启动图，由SplashController做渐变动画、预取笔记本列表，然后跳到主页或登录页
 */
public class SplashActivity extends BaseFragmentActivity {

    // 启动图
    public ImageView boot_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        boot_pic = (ImageView) findViewById(R.id.boot_pic);
        baseController = new SplashController(this);
    }
}
