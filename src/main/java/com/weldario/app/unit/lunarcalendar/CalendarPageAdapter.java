/*
 * Pages a ViewPager through one calendar month per position, starting at January 2000.
 * instantiateItem turns a position into a CalendarListMonth, which is kept in mMonthCache, and a
 * CalendarListMonthView, which is kept in mMonthViewCache only while attached; it also applies any
 * marker map stored under that position, and destroyItem drops the view again. A selected day or
 * markers reach a page at once when its view is cached, or are held until the view is next built.
 * Day taps on any page become an end-of-day timestamp passed to the OnEventListener.
 */
package com.weldario.app.unit.lunarcalendar;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.mark.common.utils.CommLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CalendarPageAdapter extends PagerAdapter {
    /**
     * Month and view from the most recent instantiateItem call, overwritten each time a page is
     * created.
     */
    CalendarListMonth month;
    CalendarListMonthView mMonthView;
    private Context mContext;
    private int mTotalCount; // 月份的数量
    private SparseIntArray mSelectedDayCache = new SparseIntArray(); // 月份和下次显示天被选中的缓存，键为月份下标，值为天
    private CalendarListMonth mMinMonth;
    private CalendarListMonth mMaxMonth;
    private CalendarListMonthView mPrimaryView; // 已显示的MonView
    private SparseArrayCompat<CalendarListMonth> mMonthCache = new SparseArrayCompat<CalendarListMonth>();
    private SparseArrayCompat<CalendarListMonthView> mMonthViewCache = new SparseArrayCompat<CalendarListMonthView>();
    private OnEventListener eventListener; // 事件监听器
    private boolean isShowChinaDate = true;
    /**
     * Marker maps keyed by page position, read in instantiateItem and replaced as a whole by
     * setAdapterMarkers.
     */
    private HashMap<Integer, HashMap<String, Integer>> markers = new HashMap<Integer, HashMap<String, Integer>>();
    /**
     * Style handed to each new month view through setFromType; views built earlier keep the value
     * they were given.
     */
    private int mFromType = 4;

    public interface OnEventListener {
        public void onDayClick(long date);
    }

    public CalendarPageAdapter(Context context) {
        this.mContext = context;
        mMinMonth = new CalendarListMonth(2000, 0, 1);
        mMaxMonth = new CalendarListMonth(2100, 11, 1);
        calculateRange(mMinMonth, mMaxMonth);
    }

    @Override
    public int getCount() {
        return mTotalCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every
        // attached page, so changed settings and markers are picked up.
        return mTotalCount > 0 ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        month = getItemMonth(position);
        mMonthView = getItemMonthView(position, month, isShowChinaDate);
        if (markers != null && markers.get(position) != null) {
            mMonthView.setMarkerData(markers.get(position));
        }
        container.addView(mMonthView);
        // Caching here lets setSelectedDay and setAdapterMarkers reach the view while it is
        // attached, and getItemMonthView returns this same instance if asked again.
        mMonthViewCache.put(position, mMonthView);
        return mMonthView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mPrimaryView = (CalendarListMonthView) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Once the view is removed, a selected day for this position is queued in
        // mSelectedDayCache instead of being applied.
        mMonthViewCache.remove(position);
    }

    private void calculateRange(CalendarListMonth minMonth, CalendarListMonth maxMonth) {
        final int minYear = minMonth.getYear();
        final int minMonthOfYear = minMonth.getMonth();
        final int maxYear = maxMonth.getYear();
        final int maxMonthOfYear = maxMonth.getMonth();
        // Counts month steps between the bounds: (2100-2000)*12 + 11 - 0 = 1211 pages, positions 0
        // to 1210.
        mTotalCount = (maxYear - minYear) * 12 + maxMonthOfYear - minMonthOfYear;
    }

    /**
     * 获取当前月份在ViewPager中的下标
     * @return
     */
    public int getIndexOfCurrentMonth() {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        final int year = current.get(Calendar.YEAR);
        final int month = current.get(Calendar.MONTH);
        return getIndexOfMonth(year, month);
    }

    /**
     * 可以通过该方法获取某月份在ViewPager中的下标
     * @param year：年
     * @param month：月
     * @return
     */
    public int getIndexOfMonth(int year, int month) {
        // Uses only the year offset and the zero-based month, so with the January 2000 minimum,
        // June 2024 (month 5) maps to 24*12 + 5 = 293.
        return (year - mMinMonth.getYear()) * 12 + month;
    }

    /**
     * Get cache item month and instantiate it if it is missing.获取月份数据
     *
     * @param position The position of the View to return
     */
    public CalendarListMonth getItemMonth(int position) {
        CalendarListMonth month = mMonthCache.get(position);
        if (month != null) {
            return month;
        } else {
            // Inverse of getIndexOfMonth: position 293 gives 24 years and 5 months past the
            // minimum, June 2024; the carry below matters only when the minimum month is not
            // January.
            final int numYear = position / 12;
            final int numMonth = position % 12;
            int year = mMinMonth.getYear() + numYear;
            int tempMonth = mMinMonth.getMonth() + numMonth;
            if (tempMonth >= 12) {
                year = year + 1;
                tempMonth = tempMonth - 12;
            }
            month = new CalendarListMonth(year, tempMonth, 1);
            // Months are only ever added to this cache, never removed.
            mMonthCache.put(position, month);
            return month;
        }
    }

    /**
     * Gets the cache view by position and initializes the views if necessary.
     * 获取布局
     *
     * @param position The position of the View to return
     */
    public synchronized CalendarListMonthView getItemMonthView(int position, CalendarListMonth month, boolean isShowChinaDate) {

        // An attached view is returned as is, so the isShowChinaDate argument and mFromType affect
        // only newly built views.
        CalendarListMonthView monthView = mMonthViewCache.get(position);
        if (monthView != null) {
            return monthView;
        } else {
            monthView = new CalendarListMonthView(mContext, month, null, isShowChinaDate);
            monthView.setFromType(mFromType);
            monthView.setOnMonthViewClickListener(new CalendarListMonthView.MonthViewClickListener() {
                @Override
                public void onDayClick(View view, MonthDay date) {

                    int y_temp = date.getCalendar().get(Calendar.YEAR);
                    int m_temp = date.getCalendar().get(Calendar.MONTH);
                    int d_temp = date.getCalendar().get(Calendar.DATE);

                    Calendar setting = Calendar.getInstance();
                    // The tapped day is reported as 23:59:59 local time; set() leaves the
                    // millisecond field from getInstance(), so selectTime carries the current
                    // sub-second part.
                    setting.set(y_temp, m_temp, d_temp, 23, 59, 59);
                    long selectTime = setting.getTimeInMillis();

                    // 回调事件监听
                    if (eventListener != null) {
                        eventListener.onDayClick(selectTime);
                    }
                }

                @Override
                public void onDayClickGetMonthDay(View view, int selectedMonthDay) {

                }

            });

            // 设置选中时间显示
            int selectedDay = mSelectedDayCache.get(position, -1);
            CommLog.d("CalendarPageAdapter","selectedDay instantiateItem :" + selectedDay);
            // -1 means nothing is pending; a queued day is applied once and removed so a later
            // rebuild does not apply it again.
            if(selectedDay != -1) {
                monthView.setSelectedDay(selectedDay);
                CommLog.d("CalendarPageAdapter","selectedDay ！= -1 " + " instantiateItem :" + selectedDay);
                mSelectedDayCache.removeAt(mSelectedDayCache.indexOfKey(position));
            }

            return monthView;
        }
    }

    /**
     * Set the list of dates that will be marked with a marker on the
     * mini calendar.
     *
     * @param markers
     */
    public void setAdapterMarkers(HashMap<Integer, HashMap<String, Integer>> markers) {
        // Replaces the old map; attached views are updated right away and the rest get their entry
        // in instantiateItem. Passing null clears markers for future pages but leaves attached
        // views unchanged.
        this.markers = markers;
        if(this.markers!=null){
            for(Iterator<Map.Entry<Integer, HashMap<String, Integer>>> it = this.markers.entrySet().iterator(); it.hasNext(); ){
                Map.Entry<Integer, HashMap<String, Integer>> entry = it.next();  
                Integer key = entry.getKey(); 
                if(mMonthViewCache.get(key)!=null){
                    HashMap<String, Integer> marker = entry.getValue();
                    mMonthViewCache.get(key).setMarkerData(marker);
                }
            }  
        }
    }
    
    /**
     * Applies only to month views built after this call.
     */
    public void setCheckStyle(int fromType) {
      this.mFromType = fromType;
    }
    
    /**
     * Applies only to month views built after this call, since cached views are reused as they
     * are.
     */
    public void setShowChinaDate(Boolean isShow) {
        this.isShowChinaDate = isShow;
    }
    
    /**
     * 设置日期选择监听
     * @param eventListener：OnEventListener
     */
    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 返回当前正在显示的月份View
     * @return
     */
    public CalendarListMonthView getPrimaryItem() {
        // Null until the ViewPager has called setPrimaryItem.
        if (mPrimaryView != null) {
            return mPrimaryView;
        }
        return null;
    }

    public void resetSelectedDay(int position) {
        // Day 0 goes through setSelectedDay like any other day, so it is applied now or queued.
        setSelectedDay(position, 0);
    }

    protected void setSelectedDay(int position, int selectedDay) {
        CalendarListMonthView monthView = mMonthViewCache.get(position);
        // A detached position stores the day for getItemMonthView to apply when the page is next
        // created; a second call before then overwrites the first.
        if (monthView == null) {
            mSelectedDayCache.put(position, selectedDay);
        }else {
            monthView.setSelectedDay(selectedDay);
        }
    }

    public CalendarListMonthView getMonthViewCache(int position) {
        CalendarListMonthView monthView = mMonthViewCache.get(position);
        if (monthView == null) {
            // Falls back to the page currently shown, which may belong to a different position
            // than the one asked for.
            monthView = getPrimaryItem();
        }
        return monthView;
    }
}
