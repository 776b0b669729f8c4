package com.jh.component;

import android.content.Context;

/**
 * Keeps the current skin (theme index as text) for the screens that apply it.
 */
public class SkinProcessor {
	private static SkinProcessor instance;
	private String theme;

	/**
	 * The context is neither used nor kept. All callers share one theme, null until setTheme.
	 */
	public static synchronized SkinProcessor getInstance(Context context) {
		if (instance == null) {
			instance = new SkinProcessor();
		}
		return instance;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getTheme() {
		return theme;
	}
}
