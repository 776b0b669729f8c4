package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.os.Build;

/**
 * Picks how packets are pulled: on Xiaomi devices, whose system holds back repeating alarms, by
 * a thread of its own; elsewhere by the alarm.
 */
public class GetMsgFactory {
	public static GetMsgTask getTask(Context context) {
		// The manufacturer check ignores case. Either task gets only the application context.
		if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return new XiaoMiGetMsgTask(context.getApplicationContext());
		}
		return new DefaultGetMsgTask(context.getApplicationContext());
	}
}
