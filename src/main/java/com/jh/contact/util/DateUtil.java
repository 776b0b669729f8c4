package com.jh.contact.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of chat messages and sessions, stored and shown.
 */
public class DateUtil {
	/** A message more than this long after the one before it shows its time. */
	private static final long CHAT_TIME_GAP = 5 * 60 * 1000L;

	public static String SimpleDateFormat(String pattern, Date date) {
		// A null date formats the current time. Locale.US keeps the digits ASCII whatever the
		// device locale is.
		return new SimpleDateFormat(pattern, Locale.US).format(date == null ? new Date() : date);
	}

	/**
	 * The date the text holds, or now when there is none.
	 */
	public static Date SimpleDateFormatToDate(String pattern, String date) {
		if (date == null) {
			return new Date();
		}
		try {
			// Unparseable text also falls back to now, so callers never get null.
			return new SimpleDateFormat(pattern, Locale.US).parse(date);
		} catch (ParseException e) {
			return new Date();
		}
	}

	/**
	 * HH:mm for today, else MM-dd.
	 */
	public static String formatDateTime(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Same year and same day of year, in the device time zone; yesterday shows as MM-dd.
		boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.US).format(date);
	}

	/**
	 * The time label over a message, or "" when it follows the previous one closely.
	 */
	public static String getChatMsgDate(Date previous, Date current) {
		if (current == null) {
			return "";
		}
		// The gap counts in either direction. Example: 4 minutes apart gives "", 6 minutes apart
		// gives a label.
		if (previous != null && Math.abs(current.getTime() - previous.getTime()) < CHAT_TIME_GAP) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(current);
		boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
		// Messages from before today carry the full date with the year.
		return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.US).format(current);
	}
}
