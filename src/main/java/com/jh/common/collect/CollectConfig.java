/*
 * Keeps the install's collection settings in the private preferences file "jh_collect", looked up
 * through AppSystem's context on each call, so any method works once AppSystem holds its context.
 * Each write commits synchronously. A device record saved after a failed upload stays until
 * setDeviceFlag marks the upload done and drops the record in the same commit.
 */
package com.jh.common.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * The collection settings kept for the install: its id, whether the device record went up, a
 * device record kept after a failed upload, and the collection frequencies.
 */
public class CollectConfig {
	private static SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences("jh_collect", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two first calls cannot each make and store a different id; the first GUID
	 * stored is returned to every later call.
	 */
	public static synchronized String getInstanceId() {
		String id = sp().getString("instanceId", null);
		if (id == null) {
			id = GUID.getGUID();
			sp().edit().putString("instanceId", id).commit();
		}
		return id;
	}

	public static boolean hasUploadDevice() {
		return sp().getBoolean("deviceUploaded", false);
	}

	public static void setDeviceFlag() {
		sp().edit().putBoolean("deviceUploaded", true).remove("deviceInfo").commit();
	}

	public static List<BehaviourSessionDTO> getDeviceInfo() {
		String saved = sp().getString("deviceInfo", null);
		// Null when nothing was saved, which tells the caller that no device record is waiting.
		return saved == null ? null : GsonUtil.parseList(saved, BehaviourSessionDTO.class);
	}

	public static void saveDeviceInfo(List<BehaviourSessionDTO> sessions) {
		sp().edit().putString("deviceInfo", GsonUtil.format(sessions)).commit();
	}

	public static void savePreviousVersion(String version) {
		sp().edit().putString("previousVersion", version).commit();
	}

	public static void setCollectFrequnce(int locationFrequency, int loginFrequency, int interfaceFrequency,
			int locationHour) {
		sp().edit().putInt("locationFrequency", locationFrequency).putInt("loginFrequency", loginFrequency)
				.putInt("interfaceFrequency", interfaceFrequency).putInt("locationHour", locationHour).commit();
	}

	/**
	 * Unlike setCollectFrequnce, this writes the location record time in minutes, which
	 * LocationRegesiter reads, and leaves locationFrequency and locationHour as they were.
	 */
	public static void setCollectFrequnceNew(int locationRecordTime, int loginFrequency, int interfaceFrequency) {
		sp().edit().putInt("locationRecordTime", locationRecordTime).putInt("loginFrequency", loginFrequency)
				.putInt("interfaceFrequency", interfaceFrequency).commit();
	}

	/**
	 * Minutes between two location records; 0 before the service said.
	 */
	public static int getLocationRecordTime() {
		return sp().getInt("locationRecordTime", 0);
	}

	public static void saveLocation(double latitude, double longitude) {
		sp().edit().putString("latitude", String.valueOf(latitude))
				.putString("longitude", String.valueOf(longitude)).commit();
	}
}
