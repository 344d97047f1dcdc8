/*
 * Describes one calendar month for a Sunday-first grid. Each query builds a fresh Calendar at the
 * 1st through firstDay, and getMonthDay caches MonthDay objects in a lazily sized array.
 */
package com.weldario.app.unit.lunarcalendar;

import java.util.Calendar;

/**
 * 日历中的一个月（month 从 0 开始，与 Calendar.MONTH 一致）
 */
public class CalendarListMonth {

    private final int mYear;
    private final int mMonth;
    private MonthDay[] mMonthDays;

    /**
     * @param year  年
     * @param month 月（0 起）
     * @param day   日（月历总是显示整月，这里只是月份中的某天）
     */
    public CalendarListMonth(int year, int month, int day) {
        mYear = year;
        mMonth = month;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    /** 本月天数 */
    public int getDaysInMonth() {
        Calendar cal = firstDay();
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 本月 1 号是星期几：0 = 周日 ... 6 = 周六 */
    public int getFirstWeekday() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting SUNDAY gives 0 to
        // 6.
        return firstDay().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /** 本月在周日开头的月历中占几行 */
    public int getWeekRows() {
        // Ceiling division. A 31-day month starting on Saturday (6) gives (6 + 31 + 6) / 7 = 6
        // rows; a 28-day month starting on Sunday gives 34 / 7 = 4.
        return (getFirstWeekday() + getDaysInMonth() + 6) / 7;
    }

    /** 本月第 day 天 */
    public MonthDay getMonthDay(int day) {
        if (mMonthDays == null) {
            // Sized days + 1 so day numbers index directly. Slot 0 stays unused, and a day past
            // the month's end throws ArrayIndexOutOfBoundsException.
            mMonthDays = new MonthDay[getDaysInMonth() + 1];
        }
        if (mMonthDays[day] == null) {
            mMonthDays[day] = new MonthDay(mYear, mMonth, day);
        }
        return mMonthDays[day];
    }

    /** 今天是否在本月中，在则返回日，否则返回 -1 */
    public int getTodayInMonth() {
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) == mMonth) {
            return today.get(Calendar.DAY_OF_MONTH);
        }
        return -1;
    }

    private Calendar firstDay() {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time fields, so the result is midnight of the 1st rather than
        // the current time of day.
        cal.clear();
        cal.set(mYear, mMonth, 1);
        return cal;
    }
}
