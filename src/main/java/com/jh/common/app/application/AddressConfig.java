/*
 * Looks up service addresses by element name in the ipfile.xml asset, through AppSystem's cached
 * reader. init gives AppSystem a context only when it has none; without one, every lookup gives
 * null.
 */
package com.jh.common.app.application;

import android.content.Context;

/**
 * The service addresses of ipfile.xml in the assets.
 */
public class AddressConfig {
	private static final String FILE = "ipfile.xml";
	private static AddressConfig instance;

	public static synchronized AddressConfig getInstance() {
		if (instance == null) {
			instance = new AddressConfig();
		}
		return instance;
	}

	public void init(Context context) {
		// An existing context is kept, so the first init wins.
		if (AppSystem.getInstance().getContext() == null) {
			AppSystem.getInstance().setContext(context.getApplicationContext());
		}
	}

	public String getAddress(String key) {
		// Null when the element is missing.
		return AppSystem.getInstance().readXMLFromAssets(FILE, key);
	}

	public String getMessageAddress() {
		return getAddress("MessageAddress");
	}

	public String getCBCAddress() {
		return getAddress("CBCAddress");
	}

	public String getBRCAddress() {
		return getAddress("BRCAddress");
	}
}
