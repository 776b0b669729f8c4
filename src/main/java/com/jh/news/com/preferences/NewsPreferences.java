/*
 * Singleton that sets the hasNew flag in the private news preferences file, using the application
 * context from AppSystem.
 */
package com.jh.news.com.preferences;

import android.content.Context;

import com.jh.common.app.application.AppSystem;

/**
 * Whether news arrived since the home was last looked at.
 */
public class NewsPreferences {
	private static NewsPreferences instance;

	public static synchronized NewsPreferences getInstance() {
		if (instance == null) {
			instance = new NewsPreferences();
		}
		return instance;
	}

	public void setNew() {
		// commit writes synchronously, so the flag is stored by the time this returns.
		AppSystem.getInstance().getContext().getSharedPreferences("news", Context.MODE_PRIVATE).edit()
				.putBoolean("hasNew", true).commit();
	}
}
