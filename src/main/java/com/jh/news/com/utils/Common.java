/*
 * Looks up a drawable by name in the app's package; getIdentifier returns 0 when no drawable
 * matches.
 */
package com.jh.news.com.utils;

import android.content.Context;

/**
 * Resources looked up by name.
 */
public class Common {
	public static int getDrawableResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
