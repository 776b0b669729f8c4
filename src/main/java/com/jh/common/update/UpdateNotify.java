/*
 * Shared helper that turns an update answer into a plain notification through NotifyManager. The
 * title is the have_new_version string with the version filled in, and the body is the update's
 * message.
 */
package com.jh.common.update;

import android.content.Context;

import com.jh.common.bean.UpdateReponse;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.test.R;

/**
 * Tells the user that a newer version exists.
 */
public class UpdateNotify {
	private static UpdateNotify instance;

	public static synchronized UpdateNotify getInstance() {
		if (instance == null) {
			instance = new UpdateNotify();
		}
		return instance;
	}

	public void notifyUpdateMessage(Context context, UpdateReponse update) {
		// This posts nothing until NotifyManager.init has run. Each call takes a fresh id, so
		// repeated notices appear side by side.
		NotifyManager.getManager().displayNotifyMessage(
				context.getString(R.string.have_new_version, update.getVersion()), update.getMessage());
	}
}
