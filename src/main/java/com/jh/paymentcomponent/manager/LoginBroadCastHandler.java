package com.jh.paymentcomponent.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.news.com.utils.NewsApplication;

/**
 * When a user logs in, the user's profile is fetched for the screens that show it.
 */
public class LoginBroadCastHandler {
	private static LoginBroadCastHandler instance;
	private final Context context;

	private LoginBroadCastHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LoginBroadCastHandler getInstance(Context context) {
		if (instance == null) {
			instance = new LoginBroadCastHandler(context);
		}
		return instance;
	}

	public void registLoginBroadCast() {
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ignored, Intent intent) {
				if (intent.getBooleanExtra("login", false)) {
					NewsApplication.setUser(null);
					NewsApplication.getUser_2().queryData(context, null);
				}
			}
		}, new IntentFilter("com.jh.login.broadcast"));
	}
}
