/*
 * Turns a Chinese phrase naming a day, weekday or month and day plus an hour into a reminder time
 * in epoch milliseconds. One shared instance holds two ordered tables, both built in the
 * constructor: regex rules tagged with a type and a seconds offset, and weekday phrases tagged
 * with a weekday code. getRemideTime scans the rule table from top to bottom and uses only the
 * first pattern found anywhere in the text. It builds a base instant from the captured numbers
 * through one of the getTime overloads and adds the rule's offset. For the noon type it also asks
 * getWeekTime for a day offset from today, and it returns 0 when no rule matches.
 */
package com.weldario.mark.common.media;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextContentProcessor {

	/**
	 * Holds the single shared processor; it is created on the first getInstance call and returned
	 * on every later call.
	 */
	private static TextContentProcessor instance;
	/**
	 * One table row: matchStr is the text searched for (a regex in matchConfList, a plain phrase
	 * in weekConfList), type picks the conversion branch in getRemideTime, and weight means a
	 * weekday code or a seconds offset depending on the list.
	 */
	public class TextMachInfo { 
		public String matchStr = "";
		public String type = "";
		public long weight = 0;
		TextMachInfo(String s, String t, long w)
		{
			matchStr = s;
			type = t;
			weight = w;
		}
	}
	
	/**
	 * Weekday phrases with weights 2 to 8 for Monday to Sunday of this week and 9 to 15 for next
	 * week, on the same scale as Calendar.DAY_OF_WEEK, which runs from Sunday 1 to Saturday 7.
	 */
	public ArrayList<TextMachInfo>	weekConfList;
	/**
	 * Ordered regex rules whose weight is a seconds offset added to the base time built from the
	 * captured numbers; order matters because only the first rule found in the text is used.
	 */
	public ArrayList<TextMachInfo>	matchConfList;

	/**
	 * Creates the instance on first use; every later call returns that same object and its tables.
	 */
	public static TextContentProcessor getInstance() {
		if (instance == null)
			instance = new TextContentProcessor();
		return instance;
	}

	/**
	 * Fields of a new object start null, so both blocks run and each table is built once per
	 * construction.
	 */
	private TextContentProcessor() {
		// 初始化接口支持关键词
		if (weekConfList == null) {
			weekConfList = new ArrayList<TextMachInfo>();
			// 匹配 星期
			weekConfList.add(new TextMachInfo("下星期一", "week", 9));
			weekConfList.add(new TextMachInfo("下星期二", "week", 10));
			weekConfList.add(new TextMachInfo("下星期三", "week", 11));
			weekConfList.add(new TextMachInfo("下星期四", "week", 12));
			weekConfList.add(new TextMachInfo("下星期五", "week", 13));
			weekConfList.add(new TextMachInfo("下星期六", "week", 14));
			weekConfList.add(new TextMachInfo("下星期日", "week", 15));
			weekConfList.add(new TextMachInfo("下星期天", "week", 15));
			// Plain 星期 forms follow the 下星期 forms because find searches substrings: 下星期一 contains
			// 星期一, so listing the shorter phrase first would give this week's weight 2 instead of
			// next week's 9. The same order is kept for 礼拜 and 周.
			weekConfList.add(new TextMachInfo("星期一", "week", 2));
			weekConfList.add(new TextMachInfo("星期二", "week", 3));
			weekConfList.add(new TextMachInfo("星期三", "week", 4));
			weekConfList.add(new TextMachInfo("星期四", "week", 5));
			weekConfList.add(new TextMachInfo("星期五", "week", 6));
			weekConfList.add(new TextMachInfo("星期六", "week", 7));
			weekConfList.add(new TextMachInfo("星期日", "week", 8));
			weekConfList.add(new TextMachInfo("星期天", "week", 8));
			weekConfList.add(new TextMachInfo("下礼拜一", "week", 9));
			weekConfList.add(new TextMachInfo("下礼拜二", "week", 10));
			weekConfList.add(new TextMachInfo("下礼拜三", "week", 11));
			weekConfList.add(new TextMachInfo("下礼拜四", "week", 12));
			weekConfList.add(new TextMachInfo("下礼拜五", "week", 13));
			weekConfList.add(new TextMachInfo("下礼拜六", "week", 14));
			weekConfList.add(new TextMachInfo("下礼拜天", "week", 15));
			weekConfList.add(new TextMachInfo("礼拜一", "week", 2));
			weekConfList.add(new TextMachInfo("礼拜二", "week", 3));
			weekConfList.add(new TextMachInfo("礼拜三", "week", 4));
			weekConfList.add(new TextMachInfo("礼拜四", "week", 5));
			weekConfList.add(new TextMachInfo("礼拜五", "week", 6));
			weekConfList.add(new TextMachInfo("礼拜六", "week", 7));
			weekConfList.add(new TextMachInfo("礼拜天", "week", 8));
			weekConfList.add(new TextMachInfo("下周一", "week", 9));
			weekConfList.add(new TextMachInfo("下周二", "week", 10));
			weekConfList.add(new TextMachInfo("下周三", "week", 11));
			weekConfList.add(new TextMachInfo("下周四", "week", 12));
			weekConfList.add(new TextMachInfo("下周五", "week", 13));
			weekConfList.add(new TextMachInfo("下周六", "week", 14));
			weekConfList.add(new TextMachInfo("下周日", "week", 15));
			weekConfList.add(new TextMachInfo("下周天", "week", 15));
			weekConfList.add(new TextMachInfo("周一", "week", 2));
			weekConfList.add(new TextMachInfo("周二", "week", 3));
			weekConfList.add(new TextMachInfo("周三", "week", 4));
			weekConfList.add(new TextMachInfo("周四", "week", 5));
			weekConfList.add(new TextMachInfo("周五", "week", 6));
			weekConfList.add(new TextMachInfo("周六", "week", 7));
			weekConfList.add(new TextMachInfo("周日", "week", 8));
			weekConfList.add(new TextMachInfo("周天", "week", 8));

		}
		
		if (matchConfList == null) {
			matchConfList = new ArrayList<TextMachInfo>();
			// 匹配 今天
			matchConfList.add(new TextMachInfo("今天([0-9]{1,2}):([0-9]{1,2})", "day", 0));
			// The 点半 rule must come before the plain 点 rule, because 今天8点半 also contains a match
			// for 今天([0-9]{1,2})点, and that rule would drop the extra 30*60 seconds.
			matchConfList.add(new TextMachInfo("今天([0-9]{1,2})点半", "day", 30*60));
			matchConfList.add(new TextMachInfo("今天([0-9]{1,2})点", "day", 0));
			// 匹配 明天
			matchConfList.add(new TextMachInfo("明天([0-9]{1,2}):([0-9]{1,2})", "day", 24*60*60));
			matchConfList.add(new TextMachInfo("明天([0-9]{1,2})点半", "day", 24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天([0-9]{1,2})点", "day", 24*60*60));
			// 明天
			matchConfList.add(new TextMachInfo("明天凌晨([0-9]{1}):([0-9]{1,2})", "noon", 24*60*60));
			matchConfList.add(new TextMachInfo("明天凌晨([0-9]{1})点半", "noon", 24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天凌晨([0-9]{1})点", "noon", 24*60*60));
			// 明天
			matchConfList.add(new TextMachInfo("明天早上([0-9]{1,2}):([0-9]{1,2})", "day", 24*60*60));
			matchConfList.add(new TextMachInfo("明天早上([0-9]{1,2})点半", "day", 24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天早上([0-9]{1,2})点", "day", 24*60*60));
			// 明天中午
			matchConfList.add(new TextMachInfo("明天中午([0-2]{2}):([0-9]{1,2})", "noon", 24*60*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{2})点半", "noon", 24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{2})点", "noon", 24*60*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{1}):([0-9]{1,2})", "noon", 24*60*60+12*60*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{1})点半", "noon", 24*60*60+12*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{1})点", "noon", 24*60*60+12*60*60));
			// 明天上午
			matchConfList.add(new TextMachInfo("明天上午([0-9]{1,2}):([0-9]{1,2})", "day", 24*60*60));
			matchConfList.add(new TextMachInfo("明天上午([0-9]{1,2})点半", "day", 24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天上午([0-9]{1,2})点", "day", 24*60*60));
			// 明天下午
			matchConfList.add(new TextMachInfo("明天下午([0-9]{1,2}):([0-9]{1,2})", "day", 12*60*60+24*60*60));
			matchConfList.add(new TextMachInfo("明天下午([0-9]{1,2})点半", "day", 12*60*60+24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天下午([0-9]{1,2})点", "day", 12*60*60+24*60*60));
			// 明天晚上
			matchConfList.add(new TextMachInfo("明天晚上([0-9]{1,2}):([0-9]{1,2})", "day", 12*60*60+24*60*60));
			matchConfList.add(new TextMachInfo("明天晚上([0-9]{1,2})点半", "day", 12*60*60+24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天晚上([0-9]{1,2})点", "day", 12*60*60+24*60*60));
			// 后天
			matchConfList.add(new TextMachInfo("后天([0-9]{1,2}):([0-9]{1,2})", "day", 2*24*60*60));
			matchConfList.add(new TextMachInfo("后天([0-9]{1,2})点半", "day", 2*24*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天([0-9]{1,2})点", "day", 2*24*60*60));
			// 后天
			matchConfList.add(new TextMachInfo("后天凌晨([0-9]{1}):([0-9]{1,2})", "noon", 2*24*60*60));
			matchConfList.add(new TextMachInfo("后天凌晨([0-9]{1})点半", "noon", 2*24*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天凌晨([0-9]{1})点", "noon", 2*24*60*60));
			// 后天
			matchConfList.add(new TextMachInfo("后天早上([0-9]{1,2}):([0-9]{1,2})", "day", 2*24*60*60));
			matchConfList.add(new TextMachInfo("后天早上([0-9]{1,2})点半", "day", 2*24*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天早上([0-9]{1,2})点", "day", 2*24*60*60));
			// 后天中午
			matchConfList.add(new TextMachInfo("后天中午([0-2]{2}):([0-9]{1,2})", "noon", 2*24*60*60));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{2})点半", "noon", 2*24*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{2})点", "noon", 2*24*60*60));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{1}):([0-9]{1,2})", "noon", 2*24*60*60+12*60*60));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{1})点半", "noon", 2*24*60*60+12*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{1})点", "noon", 2*24*60*60+12*60*60));
			// 后天上午
			matchConfList.add(new TextMachInfo("后天上午([0-9]{1,2}):([0-9]{1,2})", "day", 2*24*60*60));
			matchConfList.add(new TextMachInfo("后天上午([0-9]{1,2})点半", "day", 2*24*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天上午([0-9]{1,2})点", "day", 2*24*60*60));
			// 后天下午
			matchConfList.add(new TextMachInfo("后天下午([0-9]{1,2}):([0-9]{1,2})", "day", 12*60*60+2*24*60*60));
			matchConfList.add(new TextMachInfo("后天下午([0-9]{1,2})点半", "day", 12*60*60+2*24*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天下午([0-9]{1,2})点", "day", 12*60*60+2*24*60*60));
			// 后天晚上
			matchConfList.add(new TextMachInfo("后天晚上([0-9]{1,2}):([0-9]{1,2})", "day", 12*60*60+2*24*60*60));
			matchConfList.add(new TextMachInfo("后天晚上([0-9]{1,2})点半", "day", 12*60*60+2*24*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天晚上([0-9]{1,2})点", "day", 12*60*60+2*24*60*60));
			// 精确日期之早晨
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号凌晨([0-9]{1}):([0-9]{1,2})", "month", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号凌晨([0-9]{1})点半", "month", 30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号凌晨([0-9]{1})点", "month", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号早上([0-9]{1,2}):([0-9]{1,2})", "month", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号早上([0-9]{1,2})点半", "month", 30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号早上([0-9]{1,2})点", "month", 0));
			// 精确日期之中午
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{2}):([0-9]{1,2})", "month", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{2})点半", "month", 30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{2})点", "month", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{1}):([0-9]{1,2})", "month", 12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{1})点半", "month", 12*60*60+30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{1})点", "month", 12*60*60));
			// 精确日期之上午
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号上午([0-9]{1,2}):([0-9]{1,2})", "month", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号上午([0-9]{1,2})点半", "month", 30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号上午([0-9]{1,2})点", "month", 0));
			// 精确日期之下午
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号下午([0-9]{1,2}):([0-9]{1,2})", "month", 12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号下午([0-9]{1,2})点半", "month", 12*60*60+30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号下午([0-9]{1,2})点", "month", 12*60*60));
			// 精确日期之晚上
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号晚上([0-9]{1,2}):([0-9]{1,2})", "month", 12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号晚上([0-9]{1,2})点半", "month", 12*60*60+30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号晚上([0-9]{1,2})点", "month", 12*60*60));			
			// 精确日期
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号([0-9]{1,2}):([0-9]{1,2})", "month", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号([0-9]{1,2})点半", "month", 30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号([0-9]{1,2})点", "month", 0));
			// A month and day with no hour resolves to 00:00 of that day plus 10*60*60 seconds, so
			// 5月3号 gives 10:00 on 3 May of the current year.
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号", "month", 10*60*60));
			// 粗略日期之早晨
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号凌晨([0-9]{1}):([0-9]{1,2})", "date", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号凌晨([0-9]{1})点半", "date", 1800));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号凌晨([0-9]{1})点", "date", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号早上([0-9]{1,2}):([0-9]{1,2})", "date", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号早上([0-9]{1,2})点半", "date", 30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号早上([0-9]{1,2})点", "date", 0));
			// 粗略日期之中午
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{2}):([0-9]{1,2})", "date", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{2})点半", "date", 1800));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{2})点", "date", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{1}):([0-9]{1,2})", "date",  43200));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{1})点半", "date",  45000));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{1})点", "date",  43200));
			// 粗略日期之上午
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号上午([0-9]{1,2}):([0-9]{1,2})", "date", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号上午([0-9]{1,2})点半", "date", 30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号上午([0-9]{1,2})点", "date", 0));
			// 粗略日期之下午
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号下午([0-9]{1,2}):([0-9]{1,2})", "date", 12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号下午([0-9]{1,2})点半", "date", 12*60*60+30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号下午([0-9]{1,2})点", "date", 12*60*60));
			// 粗略日期之晚上
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号晚上([0-9]{1,2}):([0-9]{1,2})", "date", 12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号晚上([0-9]{1,2})点半", "date", 12*60*60+30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号晚上([0-9]{1,2})点", "date", 12*60*60));
			// 粗略日期
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号([0-9]{1,2}):([0-9]{1,2})", "date", 0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号([0-9]{1,2})点半", "date", 30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号([0-9]{1,2})点", "date", 0));
			// 时间
			matchConfList.add(new TextMachInfo("凌晨([0-9]{1}):([0-9]{1,2})", "noon", 0));
			matchConfList.add(new TextMachInfo("凌晨([0-9]{1})点半", "noon", 0+30*60));
			matchConfList.add(new TextMachInfo("凌晨([0-9]{1})点", "noon", 0));
			matchConfList.add(new TextMachInfo("早上([0-9]{1,2}):([0-9]{1,2})", "noon", 0));
			matchConfList.add(new TextMachInfo("早上([0-9]{1,2})点半", "noon", 0+30*60));
			matchConfList.add(new TextMachInfo("早上([0-9]{1,2})点", "noon", 0));
			// 时间 during the day
			matchConfList.add(new TextMachInfo("中午([0-2]{2}):([0-9]{1,2})", "noon", 0));
			matchConfList.add(new TextMachInfo("中午([0-2]{2})点半", "noon", 0+30*60));
			matchConfList.add(new TextMachInfo("中午([0-2]{2})点", "noon", 0));
			matchConfList.add(new TextMachInfo("中午([0-2]{1}):([0-9]{1,2})", "noon", 12*60*60));
			matchConfList.add(new TextMachInfo("中午([0-2]{1})点半", "noon", 12*60*60+30*60));
			matchConfList.add(new TextMachInfo("中午([0-2]{1})点", "noon", 12*60*60));
			matchConfList.add(new TextMachInfo("上午([0-9]{1,2}):([0-9]{1,2})", "noon", 0));
			matchConfList.add(new TextMachInfo("上午([0-9]{1,2})点半", "noon", 0+30*60));
			matchConfList.add(new TextMachInfo("上午([0-9]{1,2})点", "noon", 0));
			matchConfList.add(new TextMachInfo("下午([0-9]{1,2}):([0-9]{1,2})", "noon", 12*60*60));
			matchConfList.add(new TextMachInfo("下午([0-9]{1,2})点半", "noon", 12*60*60+30*60));
			matchConfList.add(new TextMachInfo("下午([0-9]{1,2})点", "noon", 12*60*60));
			matchConfList.add(new TextMachInfo("晚上([0-9]{1,2}):([0-9]{1,2})", "noon", 12*60*60));
			matchConfList.add(new TextMachInfo("晚上([0-9]{1,2})点半", "noon", 12*60*60+30*60));
			matchConfList.add(new TextMachInfo("晚上([0-9]{1,2})点", "noon", 12*60*60));			
		}
	}
	
	/**
	 * Returns epoch milliseconds for the first rule in matchConfList that finds a match anywhere
	 * in content, or 0 when none does. The base instant always comes from the current clock, so
	 * the same text gives different results on different days.
	 */
	public long getRemideTime( String content ) {
		ArrayList<String>	matchList = new ArrayList<String>();
		// 日期和星期只优先获取日期, 抽取内容时也是从前到后添加的
		for (TextMachInfo temp : matchConfList) {
			// The table stores strings, so each rule is compiled again on every call.
			Pattern	p	= Pattern.compile( temp.matchStr );
			Matcher	m	= p.matcher( content );
			// find looks for the pattern anywhere in content rather than matching the whole
			// string, which is why table order decides between overlapping rules.
			boolean found = m.find();
			if ( !found )
				continue;
			
			matchList.add(m.group(1));
			// noon rules give a time on today's date, shifted by weight plus whole days from
			// getWeekTime. Example: on a Wednesday, 周五下午3点 matches 下午([0-9]{1,2})点 with weight
			// 43200, and week is 6-4=2. That adds (43200+172800)*1000 to today 03:00, which gives
			// Friday 15:00.
			if (temp.type.equals("noon")) {
				// The offset is in days and is turned into seconds by the 24 * 60 * 60 factor
				// before the millisecond conversion.
				int week = getWeekTime(content);
				// groupCount counts the capture groups in the pattern, which separates the
				// hour-only form from the hour-and-minute form; every noon rule has one or two
				// groups.
				if (m.groupCount() == 1 && week != 0)
					return (temp.weight + 24 * 60 * 60 * week) * 1000 + getTime(Integer.parseInt(m.group(1)), 0);
				if (m.groupCount() == 1 && week == 0)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), 0);				
				if (m.groupCount() == 2 && week != 0)
					return (temp.weight + 24 * 60 * 60 * week) * 1000 + getTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
				if (m.groupCount() == 2 && week == 0)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));				
			}
			// 日
			if (temp.type.equals("day")) {
				// day rules ignore weekday phrases, since their day shift is already inside
				// weight.
				if (m.groupCount() == 1)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), 0);
				if (m.groupCount() == 2)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			}
			// 日期
			if (temp.type.equals("date")) {
				// Two groups are day and hour, and three add the minute; the month and year come
				// from the current date.
				if (m.groupCount() == 2)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), 0);
				if (m.groupCount() == 3)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			}
			// 月
			if (temp.type.equals("month")) {
				// Two groups are month and day, three add the hour and four add the minute; the
				// year is the current one.
				if (m.groupCount() == 2)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), 0, 0);
				if (m.groupCount() == 3)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), 0);
				if (m.groupCount() == 4)
					return temp.weight * 1000 + getTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
			}
			// Every rule in the table reaches one of the returns above. This line would stop the
			// scan only for a rule whose type or group count has no branch, and later rules would
			// then not be tried.
			break;
		}
		// 0 signals that no rule matched.
		return 0;
	}
	
	/**
	 * Returns the day offset from today for the first weekday phrase in weekConfList found in
	 * content, or 0 if none is found. On a Wednesday (DAY_OF_WEEK 4), 下周一 gives 9-4=5, 周一 gives
	 * 2-4=-2, and naming today also gives 0.
	 */
	public int getWeekTime( String content )
	{
		int		ret					= 0;
		
		for (TextMachInfo temp : weekConfList) {
			Pattern p = Pattern.compile(temp.matchStr);
			Matcher m = p.matcher(content);			
			if (m.find()) {
				// Sunday's weight of 8 places Sunday after Saturday; called on a Sunday
				// (DAY_OF_WEEK 1), 周日 gives 8-1=7 days rather than 0.
				ret = (int) (temp.weight - getWeekDay());
				break; 
			}
		}
		
		return ret;
	}
	
	/**
	 * Calendar numbers the days Sunday 1 through Saturday 7, the scale the weekConfList weights
	 * are built on.
	 */
	private int getWeekDay() {
		Calendar cal=Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Builds a local-time instant, with month - 1 because Calendar months are zero-based. set
	 * leaves the current second and millisecond unchanged, and the default lenient Calendar rolls
	 * out-of-range values such as hour 25 into the next day.
	 */
	private Long getTime(int year, int month, int day, int hour, int min) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day, hour, min);
		java.util.Date date = cal.getTime();
		return date.getTime();
	}
	
	/**
	 * Works like the five-argument form but fills in the current year; month is the 1-based month
	 * from the text.
	 */
	private Long getTime(int month, int day, int hour, int min) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		cal.set(year, month - 1, day, hour, min);
		java.util.Date date = cal.getTime();
		return date.getTime();
	}
	
	/**
	 * Uses the current year and month; Calendar.MONTH is already zero-based, so it goes to set
	 * unchanged.
	 */
	private Long getTime(int day, int hour, int min) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		cal.set(year, month, day, hour, min);
		java.util.Date date = cal.getTime();
		return date.getTime();
	}	
	
	/**
	 * Sets today's date to the given hour and minute, which is the base that getRemideTime adds
	 * its offsets to.
	 */
	private Long getTime(int hour, int min) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(year, month, day, hour, min);
		java.util.Date date = cal.getTime();
		return date.getTime();
	}	
	
}
