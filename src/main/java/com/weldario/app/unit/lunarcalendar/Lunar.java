/*
 * Holds one Gregorian date converted to the lunar calendar by CalendarUtil, and gives the lunar
 * day number and the Chinese names of year, month and day. Every getter falls back to 0 or "" when
 * the conversion returned no result, so callers never see a null array.
 */
package com.weldario.app.unit.lunarcalendar;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.webeditor.calendar.CalendarUtil;

import java.util.Calendar;

/**
 * 农历日期：由公历日期（当地时间）换算出农历年、月（含闰月）、日，以及显示用的中文名称（换算见 CalendarUtil）。
 */
public class Lunar {

    /** {农历年, 月, 日, 是否闰月(1/0)}，超出 1900-2100 时为 null */
    private final int[] lunar;

    /**
     * @param timeInMillis 公历时间（取其当地日期）
     */
    public Lunar(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        // Only the local calendar date of the instant matters for the conversion, so any time
        // within the same local day gives the same lunar date.
        cal.setTimeInMillis(timeInMillis);
        lunar = CalendarUtil.toLunar(cal);
    }

    /** 农历日 1-30 */
    public int getDay() {
        return lunar == null ? 0 : lunar[2];
    }

    /** 干支纪年，如 "甲辰" */
    public String getLunarYear() {
        return lunar == null ? "" : CommUtils.getChinaYear(String.valueOf(lunar[0]));
    }

    /** 农历月名，如 "正月"、"闰四月"、"冬月"、"腊月" */
    public String getLunarMonth() {
        // The leap flag is stored as 1 or 0 and turned into a boolean here.
        return lunar == null ? "" : CalendarUtil.getChinaMonth(lunar[1], lunar[3] == 1);
    }

    /** 农历日名，如 "初一"、"十五"、"廿三"、"三十" */
    public String getLunarDay() {
        return lunar == null ? "" : CalendarUtil.getChinaDayString(lunar[2]);
    }
}
