package com.jh.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text.
 */
public class DateUtils {
	/**
	 * Now in the given format, or as yyyy-MM-dd HH:mm:ss when the format is null.
	 */
	public static String GetCreenDate(String format) {
		// Locale.US keeps the digits ASCII on every device. A bad pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm:ss" : format, Locale.US).format(new Date());
	}
}
