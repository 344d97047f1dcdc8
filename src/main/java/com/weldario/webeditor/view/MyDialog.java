/*
 * A Dialog that sets a layout as its content, shifts its window by x and y through the window
 * attributes, and then shows itself.
 */
package com.weldario.webeditor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以一个布局为内容的简单对话框
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }

    /**
     * 设置内容布局并显示
     *
     * @param layoutResId 内容布局
     * @param x           相对居中位置的横向偏移（px）
     * @param y           相对居中位置的纵向偏移（px）
     */
    public void showDialog(int layoutResId, int x, int y) {
        // The content is set before the attributes are read and the dialog is shown. If getWindow
        // returns null, the offsets are skipped and the dialog still shows.
        setContentView(layoutResId);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            window.setAttributes(params);
        }
        show();
    }
}
