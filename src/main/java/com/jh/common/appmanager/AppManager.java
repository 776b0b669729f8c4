/*
 * Keeps the root activity in a static field that setRootActivity sets. checkforceUpdate does
 * nothing unless that field is set and JHApplication.UpdateResponse says the update is forced.
 */
package com.jh.common.appmanager;

import android.app.Activity;
import android.content.Intent;

import com.jh.common.app.application.JHApplication;

/**
 * Knows the root screen and sends it the cancel intent when a forced update is due.
 */
public class AppManager {
	public static final String EXTRA_CANCEL = "jh_cancel";
	private static AppManager instance;
	private static Activity rootActivity;

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static void setRootActivity(Activity activity) {
		rootActivity = activity;
	}

	public static void checkforceUpdate() {
		if (rootActivity != null && JHApplication.UpdateResponse != null && JHApplication.UpdateResponse.isForce()) {
			// CLEAR_TOP with SINGLE_TOP finishes the screens above the root and hands this intent
			// to the running root instance, where CancelProcessor.process finishes it on the
			// cancel extra.
			Intent intent = new Intent(rootActivity, rootActivity.getClass());
			intent.putExtra(EXTRA_CANCEL, true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			rootActivity.startActivity(intent);
		}
	}
}
