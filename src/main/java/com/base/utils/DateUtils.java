/*
 * Static date helpers that use the default time zone and the US locale, so digits stay ASCII.
 * Timestamps travel as strings of seconds. myChecAuthDate tests the current clock against a shared
 * account's period, weekdays and hours, and skips each test whose field is unset.
 */
package com.base.utils;

import com.base.database.Account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：时间戳（秒）与日期字符串的转换，以及分享账户的授权时段检查。
 */
public class DateUtils {

	/** 当前时区，如 "GMT+08:00" */
	public static String getCurrentTimeZone() {
		return FGI.INSTANCE.getCurrentTimeZone();
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1 到 12 */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** date 形如 "2024-3-5" */
	public static boolean IsToday(String date) throws ParseException {
		// Both dates are reformatted as yyyyMMdd, so only the calendar day is compared. An
		// unparsable date throws ParseException.
		Date day = new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date);
		SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd", Locale.US);
		return ymd.format(day).equals(ymd.format(new Date()));
	}

	/** 按 pattern 解析日期，返回秒级时间戳字符串 */
	public static String date2Stamp(String date, String pattern) {
		try {
			// A parse failure yields "0", the epoch, instead of an exception. Integer division
			// drops the milliseconds.
			return String.valueOf(new SimpleDateFormat(pattern, Locale.US).parse(date).getTime() / 1000);
		} catch (ParseException e) {
			return "0";
		}
	}

	public static String dateToStamp(String date, String pattern) {
		return date2Stamp(date, pattern);
	}

	/** 秒级时间戳字符串按 pattern 格式化 */
	public static String stampToDate(String stamp, String pattern) {
		// Non-numeric text throws NumberFormatException, and null throws at trim().
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(stamp.trim()) * 1000L));
	}

	/** 时间戳（秒或毫秒）按 pattern 格式化；空值返回空串 */
	public static String getFormatedDateTime(String stamp, String pattern) {
		if (stamp == null || stamp.trim().isEmpty() || stamp.equals("null")) {
			return "";
		}
		// Parsing as a double accepts text such as "1700000000.0" and truncates any fraction.
		long value = (long) Double.parseDouble(stamp.trim());
		// Values below 100000000000 are read as seconds: 1700000000 becomes 1700000000000 ms,
		// while a 13-digit millisecond value passes unchanged.
		if (value < 100000000000L) {
			value *= 1000L;
		}
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(value));
	}

	/**
	 * 分享账户此刻是否在授权时段内。period 为 "yyyyMMdd-yyyyMMdd"（含两端），time 为 "HHmm-HHmm"，
	 * day 为七位 0/1，从星期日起每位表示当天是否允许；某项为空或 "null" 时不限制。
	 */
	public static boolean myChecAuthDate(Account account) {
		Calendar now = Calendar.getInstance();
		String period = account.getmPeriod();
		if (isSet(period) && period.contains("-")) {
			String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now.getTime());
			String[] range = period.split("-");
			// The yyyyMMdd strings compare like dates because every part has a fixed width.
			if (today.compareTo(range[0].trim()) < 0 || today.compareTo(range[1].trim()) > 0) {
				return false;
			}
		}
		String day = account.getmDay();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 is Sunday. For example, "0111110"
		// allows Monday to Friday.
		if (isSet(day) && day.length() >= 7 && day.charAt(now.get(Calendar.DAY_OF_WEEK) - 1) != '1') {
			return false;
		}
		String time = account.getmTime();
		if (isSet(time) && time.contains("-")) {
			String hhmm = new SimpleDateFormat("HHmm", Locale.US).format(now.getTime());
			String[] range = time.split("-");
			// Both ends are inclusive. A range that crosses midnight, such as "2200-0600", never
			// matches, because no time is both at least 2200 and at most 0600.
			return hhmm.compareTo(range[0].trim()) >= 0 && hhmm.compareTo(range[1].trim()) <= 0;
		}
		return true;
	}

	/**
	 * Null, blank and the literal text "null" all count as unset.
	 */
	private static boolean isSet(String value) {
		return value != null && !value.trim().isEmpty() && !value.equals("null");
	}
}
