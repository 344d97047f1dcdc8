/*
 * Small helpers for third-party login callbacks: a toast that can be shown from any thread, and a
 * no-op dialog dismiss.
 */
package com.weldario.app.unit.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * 第三方登录（QQ）回调里用到的提示工具
 */
public class Util {

    /**
     * 在界面线程上弹出提示
     */
    public static void toastMessage(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }
        // runOnUiThread runs at once on the UI thread and otherwise posts, so callbacks on
        // background threads can call this; a null activity makes the call do nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 关闭进度框：这个应用在第三方登录时不显示进度框，没有要关的
     */
    public static void dismissDialog() {
    }
}
