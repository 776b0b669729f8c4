/*
 * Reads device facts from system services through the application context, which is kept so the
 * object holds no activity.
 */
package com.jh.common.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * What the device is: network, screen, id and MAC address.
 */
public class HardwareInfo {
	private final Context context;

	public HardwareInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public String getNetType() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network, or one not yet connected, gives "NONE"; otherwise the type name, such
		// as "WIFI" or "MOBILE".
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	public String getScreenResolution() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width before height, in pixels: a 1080 by 1920 screen gives "1080*1920".
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (RuntimeException e) {
			return "";
		}
	}
}
