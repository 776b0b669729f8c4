package com.jh.contact.util;

import android.content.Context;

import com.jh.net.NetStatus;

/**
 * Whether the device is online.
 */
public class NetUtils {
	public static boolean isNetworkConnected(Context context) {
		// An APN type of -1 counts as offline, and any other value counts as online.
		return NetStatus.getAPNType(context) != -1;
	}
}
