package com.weldario.app.unit.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * 第三方登录（QQ）回调里用到的提示工具
 */
public class Util {

    /** 当前显示中的进度框（登录过程中显示），回调结束时关闭 */
    private static Dialog mProgressDialog;

    /**
     * 在界面线程上弹出提示
     */
    public static void toastMessage(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 关闭进度框
     */
    public static void dismissDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
}
