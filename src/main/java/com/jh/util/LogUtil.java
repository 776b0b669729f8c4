package com.jh.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes key and value pairs to the log under one tag.
 */
public class LogUtil {
	private final String tag;

	private LogUtil(String tag) {
		this.tag = tag;
	}

	/**
	 * The context is unused; only the tag is kept.
	 */
	public static LogUtil newInstance(Context context, String tag) {
		return new LogUtil(tag);
	}

	public void warn(String key, String value) {
		// A null value is logged as "null".
		Log.w(tag, key + ": " + value);
	}
}
