/*
 * Keeps one instance that holds the application context and a main-looper handler, and posts each
 * toast to that handler. A caller on any thread gets its toast shown on the main thread once the
 * main thread's current work ends.
 */
package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread through the main thread.
 */
public class BaseToastV {
	private static BaseToastV instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BaseToastV(Context context) {
		// The application context lets the singleton outlive whatever activity first asked for it.
		this.context = context.getApplicationContext();
	}

	public static synchronized BaseToastV getInstance(Context context) {
		// The first caller's context wins; contexts passed later are ignored.
		if (instance == null) {
			instance = new BaseToastV(context);
		}
		return instance;
	}

	public void showToastShort(String message) {
		show(message, Toast.LENGTH_SHORT);
	}

	public void showToastLong(String message) {
		show(message, Toast.LENGTH_LONG);
	}

	private void show(final String message, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}
}
