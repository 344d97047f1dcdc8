/*
 * Adds day and night switching to BaseActivity by painting the window's decor view white or black.
 */
package com.weldario.mark.common.base;

import android.graphics.Color;

/**
 * 带Fragment的页面基类，可切换日间/夜间模式
 */
public class BaseFragmentActivity extends BaseActivity {

    /**
     * 切换日间/夜间模式后刷新窗口底色
     */
    public void changeToDay() {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    public void changeToNight() {
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
    }
}
