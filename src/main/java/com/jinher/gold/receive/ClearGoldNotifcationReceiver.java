package com.jinher.gold.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jinher.gold.controller.NewEarnGoldMethodMessageManager;

/**
 * When the login changes, the previous user's gold news are dropped.
 */
public class ClearGoldNotifcationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Empties the stored ways; the next gold message starts a new list.
		NewEarnGoldMethodMessageManager.getManager(context).clearEarns();
	}
}
