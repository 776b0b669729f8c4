/*
 * Reads the current screen size in pixels from the context's display metrics. The values are
 * copied into a Screen, which does not change if the display changes later.
 */
package com.jh.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of the screen in pixels.
 */
public class CellphonePropertiesUtils {
	public static class Screen {
		public int widthPixels;
		public int heightPixels;
	}

	public static Screen getScreenPix(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Screen screen = new Screen();
		screen.widthPixels = metrics.widthPixels;
		screen.heightPixels = metrics.heightPixels;
		return screen;
	}
}
