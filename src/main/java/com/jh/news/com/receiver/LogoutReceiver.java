/*
 * Broadcast receiver that clears the stored user and the application's current user when the
 * intent's login extra is false or absent.
 */
package com.jh.news.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.news.com.utils.NewsApplication;
import com.jh.news.usercenter.model.User;

/**
 * When the login changes to no user, the stored profile is forgotten.
 */
public class LogoutReceiver extends BroadcastReceiver {
	private final Context context;

	public LogoutReceiver(Context context) {
		// The application context is kept, so the receiver holds no activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		if (!intent.getBooleanExtra("login", false)) {
			User.clear(context);
			NewsApplication.setUser(null);
		}
	}
}
