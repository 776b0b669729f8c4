package com.jh.common.collect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the time spent on one screen, less the time it was stopped, and has the screen register
 * for location.
 */
public class CollectUtil {
	public interface IRegisterLocationListener {
		void registerListener();
	}

	private final Activity activity;
	private IRegisterLocationListener listener;
	/**
	 * Wall-clock start of the current record; resetRecord moves it forward so stopped time does
	 * not count.
	 */
	private long beginTime;

	private CollectUtil(Activity activity) {
		this.activity = activity;
	}

	public static CollectUtil newInstanceFromActivity(Activity activity) {
		return new CollectUtil(activity);
	}

	public void setListener(IRegisterLocationListener listener) {
		this.listener = listener;
	}

	public void beginRecord() {
		beginTime = System.currentTimeMillis();
		if (listener != null) {
			listener.registerListener();
		}
	}

	/**
	 * Leaves the time between stopTime and now out of the record.
	 */
	public void resetRecord(long stopTime) {
		long now = System.currentTimeMillis();
		// Example: begun at 1000, stopped at 5000, resumed at 8000 gives beginTime 4000, leaving
		// out the 3000 ms stopped. A stop time outside (beginTime, now] is ignored.
		if (stopTime > beginTime && stopTime <= now) {
			beginTime += now - stopTime;
		}
	}

	public void endRecord() {
		SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("jh_collect_pages",
				Context.MODE_PRIVATE);
		String page = activity.getClass().getName();
		// Adds to the running total kept under the activity's class name, so repeated visits of
		// one screen add up.
		sp.edit().putLong(page, sp.getLong(page, 0) + System.currentTimeMillis() - beginTime).commit();
	}
}
