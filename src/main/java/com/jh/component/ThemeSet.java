/*
 * Keeps the current skin index in a static field, reading it from the "jhNews" preferences on
 * first use and passing each read or set value to SkinProcessor. setThemeIndex changes only the
 * live skin; saveThemeIndex only stores the value.
 */
package com.jh.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * 切换皮肤控制类
 */
public class ThemeSet {
	public static final int INIT_INDEX = -1;
	/**
	 * -2 means "not read yet" and stays distinct from -1, the default when nothing is stored.
	 */
	private static final int UNINIT_INDEX = -2;
	private static int themeIndex = UNINIT_INDEX;

	//读取皮肤
	public static int getThemeIndex(Context context) {
		if (themeIndex <= UNINIT_INDEX) {
			themeIndex = context.getApplicationContext()
					.getSharedPreferences("jhNews", Context.MODE_PRIVATE)
					.getInt("themeIndex", INIT_INDEX);
			
			SkinProcessor.getInstance(AppSystem.getInstance().getContext()).setTheme(themeIndex+"");
		}

		return themeIndex;
	}

	//设置皮肤
	public static void setThemeIndex(int index) {
		SkinProcessor.getInstance(AppSystem.getInstance().getContext()).setTheme(index+"");
		themeIndex = index;
	}

	//保存皮肤
	public static void saveThemeIndex(Context context, int index) {
		SharedPreferences sharedPreferences = context.getApplicationContext()
				.getSharedPreferences("jhNews", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("themeIndex", index);
		// commit writes the value synchronously before returning.
		editor.commit();
	}

}
