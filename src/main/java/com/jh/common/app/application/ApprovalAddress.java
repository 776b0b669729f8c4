package com.jh.common.app.application;

import android.content.Context;

/**
 * The approval service's address of ipfile.xml.
 */
public class ApprovalAddress {
	private static ApprovalAddress instance;
	private String address;

	public static synchronized ApprovalAddress getInstance() {
		if (instance == null) {
			instance = new ApprovalAddress();
		}
		return instance;
	}

	public void init(Context context) {
		address = AddressConfig.getInstance().getAddress("ApprovalAddress");
	}
}
