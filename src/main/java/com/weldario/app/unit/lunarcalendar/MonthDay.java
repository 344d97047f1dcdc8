/*
 * One day of a displayed month: a Calendar fixed at local midnight of that date, plus lunar text
 * computed on first request and then cached.
 */
package com.weldario.app.unit.lunarcalendar;

import java.util.Calendar;

/**
 * 月视图中的一天：公历日期及其农历显示文字
 */
public class MonthDay {

    private final Calendar mCalendar;
    private String mLunarText;

    public MonthDay(int year, int month, int day) {
        mCalendar = Calendar.getInstance();
        // clear() zeroes the time fields before the date is set, so the instant is midnight; the
        // month follows Calendar's 0-based numbering.
        mCalendar.clear();
        mCalendar.set(year, month, day);
    }

    /** 这一天（当天 00:00） */
    public Calendar getCalendar() {
        // Returns the stored instance itself; changing it changes this day, but any cached lunar
        // text stays as first computed.
        return mCalendar;
    }

    public int getDay() {
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 农历显示文字：初一显示月名（如 "四月"、"闰四月"），其它日子显示日名（如 "十五"）
     */
    public String getLunarText() {
        if (mLunarText == null) {
            Lunar lunar = new Lunar(mCalendar.getTimeInMillis());
            // When the lunar conversion fails, getDay is 0 and getLunarDay gives "", so "" is
            // cached and the conversion is not retried.
            mLunarText = lunar.getDay() == 1 ? lunar.getLunarMonth() : lunar.getLunarDay();
        }
        return mLunarText;
    }
}
