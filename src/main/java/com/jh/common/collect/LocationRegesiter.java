/*
 * Registers one network location listener per process, which stores each new position through
 * CollectConfig.saveLocation. The static field is set only after the request succeeds, so a
 * refused request leaves it null and a later call tries again.
 */
package com.jh.common.collect;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Records the device's location at the collection frequency, once registered for the process.
 */
public class LocationRegesiter {
	private static LocationListener listener;

	public static synchronized void regesiterListener(Context context) {
		int minutes = CollectConfig.getLocationRecordTime();
		// Nothing is registered while the record time is 0, which it stays until the service sets
		// it.
		if (listener != null || minutes <= 0) {
			return;
		}
		LocationManager manager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				CollectConfig.saveLocation(location.getLatitude(), location.getLongitude());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			// The interval is in milliseconds, so 15 minutes gives 900000; distance 0 requires no
			// movement, and the main looper delivers the callbacks.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minutes * 60000L, 0,
					locationListener, Looper.getMainLooper());
			listener = locationListener;
		} catch (RuntimeException e) {
			// no location permission or no network provider: nothing is recorded
			e.printStackTrace();
		}
	}
}
