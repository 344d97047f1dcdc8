/*
 * Converts dp to whole pixels with rounding: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.weldario.mark.common.utils;

import android.content.Context;

/**
 * dp和px的换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
