package com.jh.style;

import android.app.Activity;

import com.jh.common.test.R;
import com.jh.component.ThemeSet;

/**
 * Applies the saved theme to a screen before its window is made.
 */
public class ThemeSetting {
	private static final int[] THEMES = { R.style.ThemeGreen, R.style.ThemeNight };

	public static void setTheme(Activity activity) {
		int index = ThemeSet.getThemeIndex(activity);
		if (index >= 0 && index < THEMES.length) {
			activity.setTheme(THEMES[index]);
		}
	}
}
