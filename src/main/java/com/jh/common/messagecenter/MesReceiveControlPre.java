/*
 * Stores the receive choices in private preferences through one instance made on the application
 * context; both kinds of message are on by default.
 */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The user's choices of which messages to receive and in which hours to be notified.
 */
public class MesReceiveControlPre {
	private static MesReceiveControlPre instance;
	private final SharedPreferences sp;

	private MesReceiveControlPre(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("mes_receive_control", Context.MODE_PRIVATE);
	}

	public static synchronized MesReceiveControlPre getInstance(Context context) {
		if (instance == null) {
			instance = new MesReceiveControlPre(context);
		}
		return instance;
	}

	public boolean isFeedbackMessageEnable() {
		return sp.getBoolean("feedbackEnable", true);
	}

	public boolean isPushMessageEnable() {
		return sp.getBoolean("pushEnable", true);
	}

	public boolean isInNotificationTime() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The end hour is excluded: with 8 and 22, hour 21 passes and 22 does not. The defaults 0
		// and 24 let every hour pass, and a range past midnight, such as 22 to 6, lets none.
		return hour >= getNotifyStartHour() && hour < getNotifyEndHour();
	}

	public void setFeedbackMessageEnable(boolean enable) {
		sp.edit().putBoolean("feedbackEnable", enable).commit();
	}

	public void setPushMessageEnable(boolean enable) {
		sp.edit().putBoolean("pushEnable", enable).commit();
	}

	public int getNotifyStartHour() {
		return sp.getInt("notifyStartHour", 0);
	}

	public int getNotifyEndHour() {
		return sp.getInt("notifyEndHour", 24);
	}

	/**
	 * Notifies from the start hour until before the end hour.
	 */
	public void setNotificationTime(int startHour, int endHour) {
		// Values are stored as given, without range checks.
		sp.edit().putInt("notifyStartHour", startHour).putInt("notifyEndHour", endHour).commit();
	}
}
