/*
 * Dialog subclass whose only change is a transparent window background, so the content layout's
 * own background and shape are what show.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * 用布局文件做内容的对话框：窗口背景透明（由布局自己画背景），可指定相对居中位置的偏移。
 */
public class MyDialog extends com.weldario.webeditor.view.MyDialog {

    public MyDialog(Context context) {
        super(context);
        // Runs after the superclass constructor, so it overrides any window background set there.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
