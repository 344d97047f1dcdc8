/*
 * Adds a varargs color setter to the pull-to-refresh layout, mapping any number of color resource
 * ids onto the four-argument setColorScheme.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局。support-v4 19.1.0 的 SwipeRefreshLayout 只有 setColorScheme(4 个颜色资源)，
 * 这里补上按任意个颜色资源设置进度条颜色的 setColorSchemeResources。
 */
public class SampleSwipeRefreshLayout extends SwipeRefreshLayout {

    public SampleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SampleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置刷新进度条循环使用的颜色（颜色资源 id，最多取 4 个，不足 4 个时重复最后一个）
     */
    public void setColorSchemeResources(int... colorResIds) {
        // Null or empty input leaves the current scheme unchanged.
        if (colorResIds == null || colorResIds.length == 0) {
            return;
        }
        int[] colors = new int[4];
        for (int i = 0; i < colors.length; i++) {
            // Indexes past the end fall back to the last id, so {a, b} becomes {a, b, b, b}; ids
            // after the fourth are ignored.
            colors[i] = colorResIds[Math.min(i, colorResIds.length - 1)];
        }
        setColorScheme(colors[0], colors[1], colors[2], colors[3]);
    }
}
