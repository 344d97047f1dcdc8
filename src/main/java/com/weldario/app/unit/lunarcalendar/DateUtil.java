/*
 * Static date helpers for the calendar pages: formatting through CommUtils, parsing "yyyy-MM-dd"
 * to local midnight, day offsets, cutting year, month and day out of "yyyy-MM-dd HH:mm:ss"
 * strings, and mapping a pager position to a year and month. Positions count months from January
 * of a base year, so 12 pages make one year.
 */
package com.weldario.app.unit.lunarcalendar;

import android.content.Context;

import com.weldario.mark.common.utils.CommUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历页用到的日期工具
 */
public class DateUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 按格式输出时间，如 getFormatDate(t, "HH:mm")
     */
    public static String getFormatDate(long timeInMillis, String pattern) {
        // All formatting goes through CommUtils, so pattern handling follows that helper.
        return CommUtils.formatDate(timeInMillis, pattern);
    }

    /**
     * "yyyy-MM-dd"（或以它开头的时间字符串）转换为当天 00:00 的毫秒数，无法解析时返回 0
     */
    public static long getTimeMills(String date) {
        if (date == null) {
            return 0;
        }
        // The format has no time fields, so the result is midnight in the default time zone. parse
        // reads only from the start of the string, so trailing time text such as " 12:00:00" is
        // ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return format.parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 今天最后一秒（23:59:59）的毫秒数 */
    public static long getTheDayOfLastSecondTimeMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** 在 timeInMillis 上加减若干天 */
    public static long getDayOffsetTimeInMillis(long timeInMillis, int offsetDays) {
        // Adds whole 24-hour spans; for example, -1 subtracts 86,400,000 ms. The long constant
        // keeps the product in long arithmetic.
        return timeInMillis + offsetDays * DAY_MILLIS;
    }

    /** 从 "yyyy-MM-dd HH:mm:ss" 中取年，如 "2024" */
    public static String getYear(String time) {
        return part(time, 0, 4);
    }

    /** 从 "yyyy-MM-dd HH:mm:ss" 中取月，如 "06" */
    public static String getMonth(String time) {
        return part(time, 5, 7);
    }

    /** 从 "yyyy-MM-dd HH:mm:ss" 中取日，如 "01" */
    public static String getDay(String time) {
        return part(time, 8, 10);
    }

    private static String part(String time, int start, int end) {
        // Strings too short to hold the requested field give "" rather than throwing. For
        // "2024-06-01 12:30:00" the three getters return "2024", "06" and "01".
        if (time == null || time.length() < end) {
            return "";
        }
        return time.substring(start, end);
    }

    /**
     * 日历翻页适配器中第 position 页的年份
     *
     * @param position 页下标（第 0 页是 baseYear 年 1 月）
     * @param baseYear 第 0 页的年份
     */
    public static String getYearByAdapterPos(int position, String baseYear) {
        // Integer division counts whole years: base "2020" and position 13 give "2021". A
        // non-numeric baseYear makes parseInt throw.
        return String.valueOf(Integer.parseInt(baseYear) + position / 12);
    }

    /**
     * 日历翻页适配器中第 position 页的月份：中文环境为数字 "1"~"12"，其它语言为英文月份全名（如 "January"）
     */
    public static String getMonthByAdapterPos(Context context, int position) {
        // Position 13 gives month index 1, which returns "2" in Chinese or "February" otherwise.
        int month = position % 12;
        Locale locale = context.getResources().getConfiguration().locale;
        // A missing locale is treated like Chinese and gets the numeric form.
        if (locale == null || "zh".equals(locale.getLanguage())) {
            return String.valueOf(month + 1);
        }
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month];
    }
}
