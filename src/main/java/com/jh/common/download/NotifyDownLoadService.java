/*
 * Shows an indeterminate progress notification and runs the shared download method on the common
 * executor. On success it turns the notification into a finished one; on failure it removes it. In
 * both cases it then tells the listener.
 */
package com.jh.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

import java.io.IOException;

/**
 * Downloads a file to the given path while a notification shows it; the listener hears on the
 * main thread.
 */
public class NotifyDownLoadService {
	public void downNotifyTask(final Context context, final String url, final String savePath,
			final DownloadListener listener, final String title) {
		final NotificationManager notifications = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the URL's hash, so two downloads of the same URL update one
		// notification.
		final int id = url.hashCode();
		final Notification.Builder notice = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title).setContentText(url)
				.setProgress(0, 0, true);
		notifications.notify(id, notice.build());
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					DownloadService.download(url, savePath, listener, new Handler(Looper.getMainLooper()));
				} catch (IOException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				// Reuses the builder: done icon, progress off, the saved path as text, and
				// auto-cancel so a tap dismisses it.
				notifications.notify(id, notice.setSmallIcon(android.R.drawable.stat_sys_download_done)
						.setProgress(0, 0, false).setContentText(savePath).setAutoCancel(true).build());
				listener.success(url, savePath);
			}

			@Override
			public void fail(String errorMessage) {
				notifications.cancel(id);
				listener.failed(url, getException());
			}
		});
	}
}
