/*
 * Formats and parses dates with SimpleDateFormat, using the CHINA locale and the default time
 * zone, and builds chat-style relative time labels. Each call creates its own formatter, so the
 * methods share no mutable state.
 */
package com.torlato.HealthBase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {
	/** 留言时间格式 */
	private static final String YMDHMS = "yyyy年MM月dd日 HH:mm:ss";
	/** 相邻时间在此间隔内不再显示时间 */
	private static final long RECENTLY_INTERVAL = 5 * 60 * 1000;

	public enum DateStyle {
		YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
		YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
		MM_DD("MM-dd");

		private final String value;

		DateStyle(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 按格式解析出时间戳（毫秒），解析不了时为0
	 */
	public static long getTimestamp(DateStyle style, String date) {
		if (date == null) {
			return 0;
		}
		try {
			// parse reads from the start of the text and ignores anything left over. Text that
			// does not match from the start returns 0.
			return new SimpleDateFormat(style.getValue(), Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 时间戳按格式输出
	 */
	public static String getFriendlyTime(DateStyle style, long timestamp) {
		return new SimpleDateFormat(style.getValue(), Locale.CHINA).format(new Date(timestamp));
	}

	/**
	 * 从from到to的毫秒数
	 */
	public static long getIntervalTime(long from, long to) {
		// The result is negative when to comes before from.
		return to - from;
	}

	public static Calendar getCalendar(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		// The Calendar uses the default time zone and locale and is set to the given instant.
		calendar.setTimeInMillis(timestamp);
		return calendar;
	}

	/**
	 * 当前时间（毫秒）
	 */
	public static long getTestMilliscond() {
		return System.currentTimeMillis();
	}

	/**
	 * 格式 yyyy年MM月dd日 HH:mm:ss
	 */
	public static String getYMDHMS(long timestamp) {
		return new SimpleDateFormat(YMDHMS, Locale.CHINA).format(new Date(timestamp));
	}

	/**
	 * 以time为参照显示date（均为yyyy年MM月dd日 HH:mm:ss）：两者相隔5分钟以内或无法解析时返回""，
	 * 同一天为"HH:mm"，前一天为"昨天 HH:mm"，同一年为"MM月dd日 HH:mm"，否则为"yyyy年MM月dd日 HH:mm"
	 */
	public static String getRecentlyTime(String time, String date) {
		SimpleDateFormat format = new SimpleDateFormat(YMDHMS, Locale.CHINA);
		Date now;
		Date then;
		try {
			now = format.parse(time);
			then = format.parse(date);
		} catch (Exception e) {
			return "";
		}
		// Because the gap is absolute, a date up to 5 minutes after time also yields "".
		if (Math.abs(now.getTime() - then.getTime()) < RECENTLY_INTERVAL) {
			return "";
		}
		Calendar nowCal = getCalendar(now.getTime());
		Calendar thenCal = getCalendar(then.getTime());
		Calendar yesterday = getCalendar(now.getTime());
		// Calendar arithmetic rolls back across month and year ends, so on the first day of a year
		// the last day of the previous year still counts as yesterday.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String pattern;
		if (sameDay(nowCal, thenCal)) {
			pattern = "HH:mm";
		} else if (sameDay(yesterday, thenCal)) {
			// For example, when now is 00:02 and then is 23:50 on the previous day, the gap is 12
			// minutes, so the result is "昨天 23:50".
			pattern = "昨天 HH:mm";
		} else if (nowCal.get(Calendar.YEAR) == thenCal.get(Calendar.YEAR)) {
			pattern = "MM月dd日 HH:mm";
		} else {
			pattern = "yyyy年MM月dd日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(then);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Compares both year and day of year, so the same date in different years never matches.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
