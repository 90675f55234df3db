package com.valrilix.cashier.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the device's time zone: the bounds of a day, the fields a DatePickerDialog takes and
 * the receipt's date text.
 */
public class DateUtils {

	public static Date now() {
		return new Date();
	}

	/** 00:00:00.000 of the date's day. */
	public static Date beginOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** 23:59:59.999 of the date's day. */
	public static Date endOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(beginOf(date));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar.getTime();
	}

	/** Year, zero-based month and day of the month. */
	public static int[] YMDFrom(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) };
	}

	public static Date beginDateFrom(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return beginOf(calendar.getTime());
	}

	public static Date endDateFrom(int year, int month, int day) {
		return endOf(beginDateFrom(year, month, day));
	}

	public static String toString(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
	}
}
