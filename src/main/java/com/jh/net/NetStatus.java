package com.jh.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on.
 */
public class NetStatus {
	/**
	 * A ConnectivityManager.TYPE_* value, or -1 when offline.
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is known but not connected, such as one still connecting, counts as
		// offline.
		return info == null || !info.isConnected() ? -1 : info.getType();
	}
}
