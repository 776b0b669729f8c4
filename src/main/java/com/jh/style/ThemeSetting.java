package com.jh.style;

import android.app.Activity;

import com.jh.common.test.R;
import com.jh.component.SkinProcessor;
import com.jh.component.ThemeSet;

/**
 * Applies the saved theme to a screen before its window is made.
 */
public class ThemeSetting {
	private static final int[] THEMES = { R.style.ThemeGreen, R.style.ThemeNight };

	public static void setTheme(Activity activity) {
		ThemeSet.getThemeIndex(activity);
		// A non-numeric saved theme throws NumberFormatException; an index outside THEMES leaves
		// the theme unchanged.
		int index = Integer.parseInt(SkinProcessor.getInstance(activity).getTheme());
		if (index >= 0 && index < THEMES.length) {
			activity.setTheme(THEMES[index]);
		}
	}
}
