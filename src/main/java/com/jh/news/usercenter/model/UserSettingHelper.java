package com.jh.news.usercenter.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's switches: reading news aloud, disclosure notices, and the disclosure fetch state.
 */
public class UserSettingHelper {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
	}

	public static boolean isAutoSpeech(Context context) {
		return sp(context).getBoolean("autoSpeech", false);
	}

	public static void setAutoSpeech(Context context, boolean autoSpeech) {
		sp(context).edit().putBoolean("autoSpeech", autoSpeech).commit();
	}

	public static boolean isDiscloseMessageEnable(Context context) {
		return sp(context).getBoolean("discloseMessage", true);
	}

	public static void setDiscloseMessageEnable(Context context, boolean enable) {
		sp(context).edit().putBoolean("discloseMessage", enable).commit();
	}

	public static void setBgGetDiscloseSuccess(Context context, boolean success) {
		sp(context).edit().putBoolean("bgGetDiscloseSuccess", success).commit();
	}

	public static void setHasNewDiscloseMessage(Context context, boolean hasNew) {
		sp(context).edit().putBoolean("hasNewDiscloseMessage", hasNew).commit();
	}
}
