package com.jh.common.appmanager;

import android.app.Activity;
import android.content.Intent;

/**
 * Finishes its activity for the cancel intent that AppManager sends.
 */
public class CancelProcessor {
	private final Activity activity;

	public CancelProcessor(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return whether the intent was a cancel intent, and the activity finishes
	 */
	public boolean process(Intent intent) {
		// A null intent, or one without the extra, is not a cancel; the activity stays.
		if (intent != null && intent.getBooleanExtra(AppManager.EXTRA_CANCEL, false)) {
			cancel();
			return true;
		}
		return false;
	}

	public void cancel() {
		activity.finish();
	}
}
