/*
 * Tells whether a whole string is a valid date in a given SimpleDateFormat pattern.
 */
package com.braletor.other;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		dateFormat.setLenient(false);
		try {
			ParsePosition end = new ParsePosition(0);
			// Parsing stops at the first unused character, so "2020-01-01x" with yyyy-MM-dd fails
			// the length check. Throwing sends both failures to the single catch.
			if (dateFormat.parse(date, end) == null || end.getIndex() != date.length()) {
				throw new ParseException(date, end.getIndex());
			}
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
