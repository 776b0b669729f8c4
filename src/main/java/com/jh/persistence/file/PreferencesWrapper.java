/*
 * Wraps one private preferences file, opened through the application context so the wrapper holds
 * no activity; each save commits at once.
 */
package com.jh.persistence.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file with typed reads and writes.
 */
public class PreferencesWrapper {
	private final SharedPreferences sp;

	public PreferencesWrapper(String name, Context context) {
		sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		// commit writes on the calling thread before it returns, so a read right after sees the
		// value.
		sp.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
