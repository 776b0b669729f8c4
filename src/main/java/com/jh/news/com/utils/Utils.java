/*
 * Returns the activity's default Display for callers to read the screen size from; it computes no
 * width or height itself.
 */
package com.jh.news.com.utils;

import android.app.Activity;
import android.view.Display;

/**
 * The screen of an activity.
 */
public class Utils {
	public static Display getScreenWidthAndHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}
}
