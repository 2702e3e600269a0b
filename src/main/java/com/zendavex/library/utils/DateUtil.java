package com.zendavex.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as strings. The compat forms carry digits only ("yyyyMMdd", "yyyyMMddHHmmss"), the
 * display forms are "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss".
 * 
 * Every conversion uses the default time zone. Seconds over 1970 are epoch seconds; seconds over
 * Y2k count from 2000-01-01 00:00:00 in the default time zone.
 */
public class DateUtil {
	private static final String COMPAT_DATE = "yyyyMMdd";
	private static final String COMPAT_DATE_TIME = "yyyyMMddHHmmss";
	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static final String Y2K = "20000101000000";

	private static SimpleDateFormat getFormat(String pattern) {
		// A new format per call picks up the current default time zone.
		return new SimpleDateFormat(pattern, Locale.US);
	}

	private static String format(Date date, String pattern) {
		return getFormat(pattern).format(date);
	}

	/**
	 * Returns null when text does not match the pattern.
	 */
	public static Date parse(String text, String pattern) {
		try {
			return getFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	public static Date millis2Date(long millis) {
		return new Date(millis);
	}

	public static Date addDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * Days in the month, month counted 1..12.
	 */
	public static int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String formatCompatDateString(Date date) {
		return format(date, COMPAT_DATE);
	}

	public static String formatCompatDateTimeString(Date date) {
		return format(date, COMPAT_DATE_TIME);
	}

	public static String formatDateString(Date date) {
		return format(date, DATE);
	}

	public static String formatDateTimeString(Date date) {
		return format(date, DATE_TIME);
	}

	public static String getCurrentCompatDateString() {
		return formatCompatDateString(getCurrentDate());
	}

	public static String getCurrentCompatDateTimeString() {
		return formatCompatDateTimeString(getCurrentDate());
	}

	public static Date parseCompatDateString(String compatDate) {
		return parse(compatDate, COMPAT_DATE);
	}

	/**
	 * "yyyyMMdd" to "yyyy-MM-dd".
	 */
	public static String toDateString(String compatDate) {
		return formatDateString(parseCompatDateString(compatDate));
	}

	/**
	 * "yyyy-MM-dd" to "yyyyMMdd".
	 */
	public static String toCompatDateString(String date) {
		return formatCompatDateString(parse(date, DATE));
	}

	/**
	 * "yyyyMMddHHmmss" to "yyyy-MM-dd HH:mm:ss".
	 */
	public static String toDateTimeString(String compatDateTime) {
		return formatDateTimeString(parse(compatDateTime, COMPAT_DATE_TIME));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" to "yyyyMMddHHmmss". Text in another form, a compat string among
	 * them, comes back as it is.
	 */
	public static String toCompatDateTimeString(String dateTime) {
		Date date = parse(dateTime, DATE_TIME);
		return date == null ? dateTime : formatCompatDateTimeString(date);
	}

	public static boolean isToday(Date date) {
		return getCurrentCompatDateString().equals(formatCompatDateString(date));
	}

	public static boolean isTodayCompat(String compatDate) {
		return getCurrentCompatDateString().equals(compatDate);
	}

	/**
	 * A duration as "HH:mm:ss"; hours go past 23 for long durations.
	 */
	public static String formatTimeFromSecond(int second) {
		return String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
	}

	public static String getCompatDateTimeStringFromSecondOverY1970(int second) {
		return formatCompatDateTimeString(new Date(second * 1000L));
	}

	public static long getSecondOverY1970FromCompatDateTimeString(String compatDateTime) {
		return parse(compatDateTime, COMPAT_DATE_TIME).getTime() / 1000;
	}

	private static long getY2kMillis() {
		return parse(Y2K, COMPAT_DATE_TIME).getTime();
	}

	public static long getCurrentSecondOverY2k() {
		return (getCurrentDate().getTime() - getY2kMillis()) / 1000;
	}

	public static String getCompatDateTimeStringFromSecondOverY2k(int second) {
		return formatCompatDateTimeString(new Date(getY2kMillis() + second * 1000L));
	}
}
