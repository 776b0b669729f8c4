/*
 * Keeps one shared notifier that posts notifications through the system NotificationManager. init
 * must run first: it stores the application context and, on API 26 and above, creates the
 * "messages" channel that every builder uses. Until init has run, both post methods return without
 * doing anything. notifyMessageToActivity posts under the caller's id with a tap action, while
 * displayNotifyMessage posts a plain text notice under its own counter.
 */
package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Posts the message center's notifications.
 */
public class NotifyManager {
	private static final String CHANNEL = "messages";
	private static NotifyManager manager;
	private Context context;
	/**
	 * Counter for displayNotifyMessage; it starts at 1 and each call takes the next value, so
	 * those notices do not replace one another.
	 */
	private int nextId = 1;

	public static synchronized NotifyManager getManager() {
		if (manager == null) {
			manager = new NotifyManager();
		}
		return manager;
	}

	public void init(Context context) {
		// The application context is kept instead of the caller's, so the singleton does not hold
		// on to an activity.
		this.context = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager().createNotificationChannel(
					new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification.Builder builder(int icon, String title, String content) {
		// Before API 26 the builder has no channel argument, so the two-argument constructor is
		// used only where channels exist.
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
		return builder.setSmallIcon(icon).setContentTitle(title).setContentText(content).setAutoCancel(true);
	}

	/**
	 * Posts a notification that opens the activity of the intent; flags are added to the
	 * notification's flags.
	 */
	public synchronized void notifyMessageToActivity(String ticker, int icon, String content, String title,
			Intent intent, int flags, int notifyId, Uri sound) {
		if (context == null) {
			return;
		}
		// The activity is started from a notification rather than from an activity, so it needs a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// notifyId serves as both the PendingIntent request code and the notification id. With
		// FLAG_UPDATE_CURRENT, a second post with the same id replaces the notification and
		// updates the extras of the earlier intent.
		Notification notification = builder(icon, title, content).setTicker(ticker).setSound(sound)
				.setContentIntent(PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		// The caller's flags are OR-ed onto what the builder produced, so flags set by
		// setAutoCancel stay set.
		notification.flags |= flags;
		notificationManager().notify(notifyId, notification);
	}

	public synchronized void displayNotifyMessage(String title, String content) {
		if (context == null) {
			return;
		}
		notificationManager().notify(nextId++,
				builder(android.R.drawable.stat_notify_chat, title, content).build());
	}
}
