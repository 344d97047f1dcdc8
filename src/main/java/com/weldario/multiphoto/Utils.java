package com.weldario.multiphoto;

import android.content.Context;
import android.view.View;

import com.weldario.mark.common.utils.CommUtils;

public class Utils {

    /**
     * 关闭软键盘
     *
     * @param view    当前窗口中的任意一个 View
     * @param context 上下文
     */
    public static void closeKeyboard(View view, Context context) {
        if (view != null) {
            CommUtils.hintKbTwo(view);
        }
    }
}
