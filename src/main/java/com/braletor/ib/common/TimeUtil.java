package com.braletor.ib.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类似与时间相关的计算可放在这里
 */
public class TimeUtil {

	/** 小时毫秒数 */
	public final static int MINSECONDSPERHOUR = 60 * 60 * 1000;
	/** 天的毫秒数 */
	public final static int MINSECONDSPERDAY = 24 * MINSECONDSPERHOUR;
	/** 一分钟毫秒数 */
	public final static int MINSECONDSPERMINUTE = 60 * 1000;
	/** 格式化状态 yyyy-MM-dd */
	public static final String FORMAT_YYYYMMDD = "yyyy-MM-dd";
	/** 格式化状态 yyyy.MM.dd */
	public static final String FORMAT_YYHHMM_DOT = "yyyy.MM.dd";
	/** 格式化状态 HH:mm */
	public static final String FORMAT_HHMM = "HH:mm";
	/** 格式化状态 yy-MM-dd */
	public static final String FORMAT_YYMMDD = "yy-MM-dd";
	/** 格式化状态 yyyy-MM-dd HH:mm */
	public static final String FORMAT_YYYYMMDD_HHMM = "yyyy-MM-dd HH:mm";
	/** 格式化状态 MM-dd HH:mm */
	public static final String FORMAT_MMDD_HHMM = "MM-dd HH:mm";
	/** 格式化状态 HH:mm:ss */
	public static final String FORMAT_HHMMSS = "HH:mm:ss";
	/** 格式化状态 yyyy-MM-dd HH:mm:ss */
	public static final String FORMAT_YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 获取几天以前的时间
	 *
	 * @param count
	 *            天数
	 * @return 几天以前的时间
	 */
	public static long getTimeBeforeNow(int count) {
		Date date = new Date();
		long time = date.getTime() - count * 24L * 60 * 60 * 1000;
		date.setTime(time);
		return date.getTime();
	}

	/**
	 * 获取现在时间
	 *
	 * @return 当前时间毫秒数
	 */
	public static long getNow() {
		Date date = new Date();
		return date.getTime();
	}

	/**
	 * @param millSec
	 *            毫秒
	 * @param formatStr
	 *            格式
	 * @return 时间字符串
	 */
	public static String getTimeFormat(long millSec, String formatStr) {
		// 0 means no time and is shown as "--".
		if (millSec == 0) {
			return "--";
		}

		// 1. 转为普通日期格式
		Date date = new Date(millSec);
		// Formats in the device's default time zone and locale.
		SimpleDateFormat sf = new SimpleDateFormat(formatStr);
		return sf.format(date);
	}

	/**
	 * 一小时以内为"刚刚"，一天以内为X小时，否则按格式输出
	 *
	 * @param millSec
	 *            毫秒
	 * @param formatStr
	 *            格式
	 * @param lastDayFormat
	 *            未使用
	 * @return 时间字符串
	 */
	public static String getTimeFormat(long millSec, String formatStr, boolean lastDayFormat) {
		// lastDayFormat is ignored. Future times fall under one hour and show "刚刚".
		String result = "";
		if (millSec == 0) {
			return "--";
		}

		Date date = new Date(millSec);

		if (getNow() - millSec < MINSECONDSPERHOUR) {
			result = "刚刚";
		} else if (getNow() - millSec < MINSECONDSPERDAY) {
			// Rounds up. For example, 90 minutes ago gives ceil(1.5) = 2, so "2小时".
			result = (long) Math.ceil((getNow() - millSec) / (double) MINSECONDSPERHOUR) + "小时";
		} else {
			SimpleDateFormat sf = new SimpleDateFormat(formatStr);
			result = sf.format(date);
		}

		return result;
	}

	/**
	 * @param time1
	 * @param time2
	 * @return 是否为同一天
	 */
	public static boolean isSameDay(long time1, long time2) {
		Date date1 = new Date(time1);
		Date date2 = new Date(time2);

		// Compares calendar days in the device's default time zone.
		return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth()
				&& date1.getDate() == date2.getDate();
	}

	/**
	 * @param time1
	 * @param time2
	 * @return 第二个时间是否小于等于第一个时间后一天的日期
	 */
	public static boolean isOneDayLater(long time1, long time2) {
	    // Also true when time2 is earlier than time1.
	    return (time2 - time1) <= MINSECONDSPERDAY;
	}

	/**
	 * @return 指定时间是否在服务器时间的今天零点之后
	 */
	public static boolean isToday(long time) {

		// Midnight is taken in the device time zone. Milliseconds are not cleared, and the
		// comparison is strict.
		Date currentTime = new Date(getServerTime());
		currentTime.setHours(0);
		currentTime.setMinutes(0);
		currentTime.setSeconds(0);
		
		return time > (currentTime.getTime());
	}

	public static void setServerTime(long time) {
		// Stores only the offset, so getServerTime keeps following the device clock. Until this is
		// called the offset is 0 and device time is used.
		diffTime = time - getNow();
	}

	public static long getServerTime() {
		return getNow() + diffTime;
	}
	
	private static long diffTime = 0;
}
