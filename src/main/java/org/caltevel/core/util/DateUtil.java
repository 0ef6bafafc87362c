/*
 * Small date helpers: the current time as a Date or as yyyy-MM-dd HH:mm:ss text, adding minutes to
 * a date, and comparing two dates.
 */
package org.caltevel.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Static formatters kept for the whole JVM. getSystemDateOfString formats with Y2DTIME_FORMAT;
	 * YMD is not used within this class.
	 */
	public static final SimpleDateFormat Y2DTIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 获取系统当前时间
	 */
	public static Date getSystemDate() {
		return new Date();
	}

	/**
	 * 获取系统当前时间，格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String getSystemDateOfString() {
		return Y2DTIME_FORMAT.format(getSystemDate());
	}

	/**
	 * 在日期上增加分钟数
	 */
	public static Date getMinuteAdd(Date date, int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add carries into the hour and day, so 23:50 plus 20 minutes gives 00:10 on the
		// next day. Negative minutes subtract.
		calendar.add(Calendar.MINUTE, minutes);
		return calendar.getTime();
	}

	/**
	 * date在compareDate之后时返回true
	 */
	public static boolean afterDate(Date date, Date compareDate) {
		// Strictly after: two equal dates give false.
		return date.after(compareDate);
	}
}
