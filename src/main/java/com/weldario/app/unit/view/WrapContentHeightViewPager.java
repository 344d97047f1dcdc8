/*
 * A ViewPager for month pages that sizes its height to its tallest child. It can switch off paging
 * gestures, and it forwards day selection to the month view of the current page. That month view
 * is fetched from the adapter only when the adapter is a CalendarPageAdapter. With any other
 * adapter, the day methods do nothing or return fallbacks.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldario.app.unit.lunarcalendar.CalendarListMonthView;
import com.weldario.app.unit.lunarcalendar.CalendarPageAdapter;

import java.util.Calendar;

/**
 * 高度随内容（月历）变化的 ViewPager，用于日历页的月份翻页。
 * 另提供禁止左右滑动、以及对当前月的选中日操作。
 */
public class WrapContentHeightViewPager extends ListenersViewPager {

    private boolean mScrollPermission = true;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with an unspecified height so it reports its natural height. The
        // largest one plus vertical padding becomes an exact height: children 300 and 360 tall
        // with 8px padding top and bottom give 376.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no children, or only zero-height ones, the parent's spec is kept.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 是否允许左右滑动翻页（月历收成一行时禁止） */
    public void setScrollPermission(boolean permission) {
        mScrollPermission = permission;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is off, both methods return false, so the pager neither takes touches from
        // its children nor scrolls.
        return mScrollPermission && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollPermission && super.onTouchEvent(ev);
    }

    /** 当前显示的月历 */
    private CalendarListMonthView getCurrentMonthView() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof CalendarPageAdapter) {
            // Looks up the month view cached for the current page index.
            return ((CalendarPageAdapter) adapter).getMonthViewCache(getCurrentItem());
        }
        return null;
    }

    /** 在当前月中选中今天 */
    public void setTodayIndex() {
        // Takes today's day of the month from the system calendar and applies it to whichever
        // month is showing.
        setSelectedDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** 在当前月中选中某天 */
    public void setSelectedDay(int day) {
        CalendarListMonthView view = getCurrentMonthView();
        if (view != null) {
            view.setSelectedDay(day);
        }
    }

    /** 当前月选中日的时间（日期为选中日，时刻为现在） */
    public long getSelectedDayTimeInMillis() {
        CalendarListMonthView view = getCurrentMonthView();
        // Falls back to the current time when no month view is available.
        return view != null ? view.getSelectedDayTimeInMillis() : System.currentTimeMillis();
    }

    /** 当前月选中行上方、下方的高度，见 CalendarListMonthView.getMarginTopAndBottom */
    public int[] getMarginTopAndBottom() {
        CalendarListMonthView view = getCurrentMonthView();
        // Returns null when no month view is available, so callers must check the result.
        return view != null ? view.getMarginTopAndBottom() : null;
    }
}
