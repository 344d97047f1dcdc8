/*
 * ViewPager whose page-change animation always lasts SCROLL_DURATION, and whose swipe paging can
 * be turned off. fixScrollSpeed swaps in FixedSpeedScroller by reflection on ViewPager's private
 * field, so it must be called before the change it should affect. The swap happens at most once
 * per call and only if that field is found. When scanScroll is false both touch methods return
 * false, so swipes do nothing while setCurrentItem still pages.
 */
package com.weldario.app.note.view.springindicator.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 配合 SpringIndicator 的 ViewPager：
 * fixScrollSpeed() 让翻页动画用固定时长（指示器随之平滑移动），setScanScroll(false) 禁止手指滑动翻页。
 */
public class ScrollerViewPager extends ViewPager {

    /** 翻页动画的固定时长（毫秒） */
    private static final int SCROLL_DURATION = 800;

    /** 是否允许手指滑动翻页 */
    private boolean scanScroll = true;

    public ScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 用固定时长的 Scroller 替换 ViewPager 自己的 Scroller（私有字段 mScroller） */
    public void fixScrollSpeed() {
        try {
            // If the field is missing or not accessible, the exception is only logged and the
            // default scroller, with its own timing, stays in use.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new FixedSpeedScroller(getContext(), new DecelerateInterpolator(1.5f), SCROLL_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent leaves touch events to child views and keeps
        // the pager from dragging.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }

    /** 每次滚动都用同一时长的 Scroller */
    private static class FixedSpeedScroller extends Scroller {
        private final int duration;

        FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Both overloads replace the requested duration with the fixed one, so every scroll
            // lasts 800 ms, whether it spans one page or several.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
