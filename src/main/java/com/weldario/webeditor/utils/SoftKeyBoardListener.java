/*
 * Detects the soft keyboard opening and closing by comparing, on every global layout, the root
 * view's height with the bottom of the visible window frame. The gap seen while closed is
 * remembered as a baseline so a navigation bar is not taken for a keyboard. The listener hears
 * only changes of state, and on opening the keyboard height is reported before the open event.
 */
package com.weldario.webeditor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起（根据窗口可见区域的变化判断），弹出时报告键盘高度
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        /** 软键盘弹出时的高度（px） */
        void initKeyboardHeight(int height);

        /** 软键盘弹出 / 收起 */
        void keyBoardState(SoftKeyboardState softKeyboardState);
    }

    private final View rootView;
    private final int threshold;
    private OnSoftKeyBoardChangeListener listener;
    private boolean isOpen = false;
    /** 键盘收起时窗口底部被遮住的高度（导航栏） */
    private int closedInset = 0;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        // 100 dp; at density 3 the gap must exceed the baseline by more than 300 px to count as
        // open.
        threshold = (int) (100 * activity.getResources().getDisplayMetrics().density);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int keyboardHeight = rootView.getRootView().getHeight() - r.bottom;
                // Trace: with a 2000 px root and a closed frame bottom of 1880, the gap is 120 and
                // is recorded as closedInset. With the keyboard up the bottom is 1100 and the gap
                // 900; 900 − 120 = 780 > 300, so it is open with height 780.
                boolean open = keyboardHeight - closedInset > threshold;
                if (!open) {
                    closedInset = keyboardHeight;
                }
                // Repeated layouts in the same state are ignored.
                if (open == isOpen) {
                    return;
                }
                // Updated even while no listener is set, so the state is tracked from the first
                // layout.
                isOpen = open;
                if (listener == null) {
                    return;
                }
                if (open) {
                    listener.initKeyboardHeight(keyboardHeight - closedInset);
                    listener.keyBoardState(SoftKeyboardState.STATE_OPEN);
                } else {
                    listener.keyBoardState(SoftKeyboardState.STATE_HIDE);
                }
            }
        });
    }

    /**
     * 为 activity 注册软键盘监听
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // No reference is kept here; the layout observer holds the instance. The listener is
        // assigned after registration, and the null check in the callback covers any layout before
        // that.
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.listener = listener;
    }
}
