/*
 * Formats a millisecond timestamp for chat bubbles and message lists, showing less as the time
 * gets closer to now. The choice is today, then yesterday, then this year, then older. Each check
 * builds fresh Calendars in the default time zone, and the text uses the default locale.
 */
package com.lanmelio.jyt.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * 聊天时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
	 */
	public static String getChatTime(long time) {
		return format(time, "HH:mm", "昨天 HH:mm", "MM-dd HH:mm", "yyyy-MM-dd HH:mm");
	}

	/**
	 * 消息列表时间：今天 "HH:mm"，昨天 "昨天"，今年 "MM-dd"，更早 "yyyy-MM-dd"
	 */
	public static String getNewsTime(long time) {
		return format(time, "HH:mm", "昨天", "MM-dd", "yyyy-MM-dd");
	}

	private static String format(long time, String today, String yesterday, String thisYear, String older) {
		// The checks run in order, so a time from yesterday that is also this year takes the
		// yesterday pattern. A future time falls through to the this-year or older pattern.
		String pattern = isDaysAgo(time, 0) ? today : isDaysAgo(time, 1) ? yesterday : sameYear(time) ? thisYear : older;
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * time 是否落在 days 天前的那一天
	 */
	private static boolean isDaysAgo(long time, int days) {
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls across month and year bounds, so one day back from January 1 is
		// December 31 of the previous year.
		day.add(Calendar.DAY_OF_MONTH, -days);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Year and day-of-year are compared together, so the same day number in another year does
		// not match.
		return day.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean sameYear(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR);
	}
}
