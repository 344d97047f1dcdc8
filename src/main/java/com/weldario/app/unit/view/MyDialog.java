package com.weldario.app.unit.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * 用布局文件做内容的对话框：窗口背景透明（由布局自己画背景），可指定相对居中位置的偏移。
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }

    /**
     * 以 layoutResID 为内容显示对话框
     *
     * @param layoutResID 布局
     * @param x           相对居中位置的横向偏移（像素）
     * @param y           相对居中位置的纵向偏移（像素）
     */
    public void showDialog(int layoutResID, int x, int y) {
        setContentView(layoutResID);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            window.setAttributes(params);
        }
        show();
    }
}
