package com.jh.net;

import android.content.Context;

/**
 * Whether the device can reach the network.
 */
public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		// True for any connected network type. It says nothing of whether a server answers.
		return NetStatus.getAPNType(context) != -1;
	}
}
