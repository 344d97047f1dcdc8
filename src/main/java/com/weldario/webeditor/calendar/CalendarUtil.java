/*
 * Converts a Gregorian date to a Chinese lunar date by counting days from the lunar new year that
 * opens the table and walking the packed per-year data. toLunar first subtracts whole lunar years
 * using yearDays, then months using monthDays. The leap month, found through leapMonth and
 * leapDays, is inserted right after its ordinary month. The string helpers turn the resulting
 * year, month, day and leap flag into Chinese text. getCurrentChinaYear falls back to the
 * Gregorian year and getChinaMonthDay to "" when the date lies outside 1900–2100.
 */
package com.weldario.webeditor.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历转农历（1900-01-31 ~ 2100-12-31）
 */
public class CalendarUtil {

    /**
     * 1900~2100 年的农历数据：低 4 位为闰月月份（0 表示无闰月），
     * 第 5~16 位依次为 1~12 月是否大月（30 天），第 17 位为闰月是否大月
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
            0x0d520                                                                                   // 2100
    };

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;
    /**
     * The index is month minus 1, so a month outside 1..12 throws.
     */
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /**
     * Used for the number part of day names, with index 0 for one.
     */
    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** 1900-01-31（农历 1900 年正月初一）距 1970-01-01 的天数 */
    private static final long BASE_EPOCH_DAY = -25537;

    /**
     * 农历年份（阿拉伯数字），如 2017
     */
    public static String getCurrentChinaYear(Calendar cal) {
        int[] lunar = toLunar(cal);
        // Out-of-range dates print the Gregorian year instead.
        return String.valueOf(lunar == null ? cal.get(Calendar.YEAR) : lunar[0]);
    }

    /**
     * 农历月日，如 "八月初三"、"闰六月十五"、"腊月廿九"
     */
    public static String getChinaMonthDay(Calendar cal) {
        int[] lunar = toLunar(cal);
        if (lunar == null) {
            return "";
        }
        // lunar[3] is 1 only for days inside the inserted leap month.
        return getChinaMonth(lunar[1], lunar[3] == 1) + getChinaDayString(lunar[2]);
    }

    /**
     * 农历月名，如 "正月"、"闰四月"、"冬月"、"腊月"
     */
    public static String getChinaMonth(int month, boolean leap) {
        // The caller must pass a month from 1 to 12.
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
    }

    /**
     * 农历日名，如 "初一"、"十五"、"廿三"、"三十"
     */
    public static String getChinaDayString(int day) {
        // Traces: 5 gives 初五, 10 gives 初十, 15 gives 十五, 20 gives 二十, 23 gives 廿三, and 30 falls
        // through to 三十. Days below 1 throw.
        if (day <= 10) {
            return "初" + NUMBERS[day - 1];
        } else if (day < 20) {
            return "十" + NUMBERS[day - 11];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + NUMBERS[day - 21];
        }
        return "三十";
    }

    /**
     * 公历日期（取其当地日期）换算成农历
     *
     * @return {农历年, 月, 日, 是否闰月(1/0)}，超出范围返回 null
     */
    public static int[] toLunar(Calendar cal) {
        // Only year, month and day are copied into a cleared UTC calendar, which gives midnight
        // UTC. The milliseconds are then an exact multiple of a day, so the division yields the
        // epoch day whatever the caller's time zone or time of day.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Day count from lunar new year 1900. For example, 1970-01-01 is epoch day 0, so its
        // offset is 25537. Dates before 1900-01-31 give a negative offset.
        long offset = utc.getTimeInMillis() / 86400000L - BASE_EPOCH_DAY;
        if (offset < 0) {
            return null;
        }
        int y = MIN_YEAR;
        // Whole years are subtracted until the offset fits inside year y, leaving the zero-based
        // day within that lunar year.
        while (y <= MAX_YEAR && offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        // The date lies past the last day of 2100.
        if (y > MAX_YEAR) {
            return null;
        }
        int leapMonth = leapMonth(y);
        // Months are subtracted in calendar order. The day is offset+1 because the offset counts
        // from 0: offset 0 is day 1, and offset 29 in a 30-day month is day 30.
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(y, m);
            if (offset < days) {
                return new int[]{y, m, (int) offset + 1, 0};
            }
            offset -= days;
            if (m == leapMonth) {
                // 闰月紧跟在同名月之后
                days = leapDays(y);
                if (offset < days) {
                    return new int[]{y, m, (int) offset + 1, 1};
                }
                offset -= days;
            }
        }
        // Reached only if the offset exceeded the months' total, which yearDays prevents because
        // it counts the same months.
        return null;
    }

    /** 农历某年的总天数 */
    private static int yearDays(int year) {
        // 348 is twelve months of 29 days. Each set month bit adds one day for a 30-day month, and
        // any leap month is added at the end.
        int sum = 348;
        int info = LUNAR_INFO[year - MIN_YEAR];
        // The mask walks from 0x8000 down to 0x10 and stops before 0x8. That is twelve bits, one
        // per month, with month 1 at 0x8000.
        for (int i = 0x8000; i > 0x8; i >>= 1) {
            if ((info & i) != 0) {
                sum++;
            }
        }
        return sum + leapDays(year);
    }

    /** 农历某年闰哪个月，无闰月为 0 */
    private static int leapMonth(int year) {
        // The low 4 bits, where 0 means no leap month.
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    /** 农历某年闰月的天数，无闰月为 0 */
    private static int leapDays(int year) {
        if (leapMonth(year) != 0) {
            // Bit 0x10000 sits above the month bits and picks 30 or 29 days for the leap month.
            return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
        }
        return 0;
    }

    /** 农历某年某月（非闰月）的天数 */
    private static int monthDays(int year, int month) {
        // 0x10000 >> month gives 0x8000 for month 1 down to 0x10 for month 12, the same bits that
        // yearDays counts.
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }
}
