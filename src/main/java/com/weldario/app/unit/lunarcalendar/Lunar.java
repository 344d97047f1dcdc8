package com.weldario.app.unit.lunarcalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 农历日期：由公历日期（当地时间）换算出农历年、月（含闰月）、日，以及显示用的中文名称。
 * 用标准的农历表（1900-2100 年），每年一个数：
 * 低 4 位为闰月月份（0 表示无闰月），第 4~15 位依次为 12 月到 1 月是否大月（30 天），
 * 第 16 位为闰月是否大月。1900 年正月初一是公历 1900-01-31。
 */
public class Lunar {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private static final long[] LUNAR_INFO = {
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
            0x0d520                                                                                    // 2100
    };

    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** 1900-01-31（农历 1900 年正月初一）距 1970-01-01 的天数 */
    private static final long BASE_EPOCH_DAY = -25537;

    private int year;
    private int month;
    private int day;
    private boolean leap;
    private boolean valid;

    /**
     * @param timeInMillis 公历时间（取其当地日期）
     */
    public Lunar(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    private void init(int solarYear, int solarMonth, int solarDay) {
        long offset = epochDay(solarYear, solarMonth, solarDay) - BASE_EPOCH_DAY;
        if (offset < 0) {
            return;
        }
        int y = MIN_YEAR;
        while (y <= MAX_YEAR && offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        if (y > MAX_YEAR) {
            return;
        }
        int leapMonth = leapMonth(y);
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(y, m);
            if (offset < days) {
                set(y, m, (int) offset + 1, false);
                return;
            }
            offset -= days;
            if (m == leapMonth) {
                // 闰月紧跟在同名月之后
                days = leapDays(y);
                if (offset < days) {
                    set(y, m, (int) offset + 1, true);
                    return;
                }
                offset -= days;
            }
        }
    }

    private void set(int y, int m, int d, boolean isLeap) {
        year = y;
        month = m;
        day = d;
        leap = isLeap;
        valid = true;
    }

    private static long epochDay(int year, int month, int day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, day);
        return utc.getTimeInMillis() / 86400000L;
    }

    /** 农历某年的总天数 */
    private static int yearDays(int y) {
        int sum = 348;
        for (int i = 0x8000; i > 0x8; i >>= 1) {
            if ((LUNAR_INFO[y - MIN_YEAR] & i) != 0) {
                sum += 1;
            }
        }
        return sum + leapDays(y);
    }

    /** 农历某年闰月的天数，无闰月为 0 */
    private static int leapDays(int y) {
        if (leapMonth(y) != 0) {
            return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
        }
        return 0;
    }

    /** 农历某年闰哪个月，无闰月为 0 */
    private static int leapMonth(int y) {
        return (int) (LUNAR_INFO[y - MIN_YEAR] & 0xf);
    }

    /** 农历某年某月（非闰月）的天数 */
    private static int monthDays(int y, int m) {
        return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    /** 农历日 1-30 */
    public int getDay() {
        return day;
    }

    /** 干支纪年，如 "甲辰" */
    public String getLunarYear() {
        if (!valid) {
            return "";
        }
        int index = year - 4;
        return GAN[index % 10] + ZHI[index % 12];
    }

    /** 农历月名，如 "正月"、"闰四月"、"冬月"、"腊月" */
    public String getLunarMonth() {
        if (!valid) {
            return "";
        }
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
    }

    /** 农历日名，如 "初一"、"十五"、"廿三"、"三十" */
    public String getLunarDay() {
        if (!valid) {
            return "";
        }
        return dayName(day);
    }

    private static String dayName(int d) {
        if (d == 10) {
            return "初十";
        } else if (d == 20) {
            return "二十";
        } else if (d == 30) {
            return "三十";
        }
        String[] prefix = {"初", "十", "廿", "三"};
        return prefix[d / 10] + DAY_DIGITS[(d - 1) % 10];
    }
}
