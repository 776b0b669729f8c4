package com.jh.common.app.application;

import android.content.Context;

/**
 * The approval service's address of ipfile.xml, which the app reads from AddressConfig.
 */
public class ApprovalAddress {
	private static ApprovalAddress instance;

	public static synchronized ApprovalAddress getInstance() {
		if (instance == null) {
			instance = new ApprovalAddress();
		}
		return instance;
	}

	/**
	 * Nothing is kept: the address is read from AddressConfig where it is used.
	 */
	public void init(Context context) {
	}
}
