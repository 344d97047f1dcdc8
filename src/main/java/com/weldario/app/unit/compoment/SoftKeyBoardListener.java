/*
 * Detects the soft keyboard opening and closing by watching the window's visible height on every
 * global layout of the decor view. The first layout sets the closed-keyboard baseline. A drop
 * larger than a fifth of the screen height counts as the keyboard opening, and the drop is
 * reported as its height. setListener builds an instance kept alive by the layout listener, which
 * is never removed.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起：根据窗口可见区域高度的变化判断，变小超过一定值视为键盘弹出，
 * 变小的量即键盘高度。
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        /** 键盘弹出时给出键盘高度（像素） */
        void initKeyboardHeight(int height);

        /** 键盘状态变化 */
        void keyBoardState(SoftKeyboardState state);
    }

    private final View rootView;
    /** 键盘收起时窗口可见区域的高度 */
    private int rootViewVisibleHeight;
    private boolean keyboardOpen = false;
    private final OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener l) {
        listener = l;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
    }

    private void onLayoutChanged() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        // A zero height happens before the window is laid out and is ignored so it can't become
        // the baseline.
        if (visibleHeight <= 0) {
            return;
        }
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        // For a 1920-pixel screen the threshold is 384; with a baseline of 1794 and a visible
        // height of 1000, the drop of 794 counts as opening and 794 is the reported height.
        int threshold = rootView.getResources().getDisplayMetrics().heightPixels / 5;
        int diff = rootViewVisibleHeight - visibleHeight;
        if (!keyboardOpen) {
            if (diff > threshold) {
                keyboardOpen = true;
                if (listener != null) {
                    // initKeyboardHeight always comes just before STATE_OPEN, so the height is
                    // known when the state change arrives.
                    listener.initKeyboardHeight(diff);
                    listener.keyBoardState(SoftKeyboardState.STATE_OPEN);
                }
            } else if (visibleHeight > rootViewVisibleHeight) {
                // 窗口变大（例如状态栏隐藏），更新基准高度
                rootViewVisibleHeight = visibleHeight;
            }
        } else if (diff <= threshold) {
            keyboardOpen = false;
            if (listener != null) {
                listener.keyBoardState(SoftKeyboardState.STATE_HIDE);
            }
        }
    }

    /**
     * 为 Activity 设置键盘监听
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // No reference is kept; the instance lives as long as the view tree observer holds its
        // layout listener.
        new SoftKeyBoardListener(activity, listener);
    }
}
