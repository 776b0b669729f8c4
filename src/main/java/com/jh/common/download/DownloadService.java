/*
 * Runs each download as a task on its own executor and shares the static download method with
 * NotifyDownLoadService. download does the blocking work and posts the size and the final byte
 * count through a handler; the task's success and fail then pass the saved path or the exception
 * to the listener.
 */
package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files in the background; the listener hears on the main thread.
 */
public class DownloadService {
	private static DownloadService instance;
	private final ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	public void executeDownloadTask(final String url, final String savePath, final DownloadListener listener) {
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					download(url, savePath, listener, mainHandler);
				} catch (IOException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				listener.success(url, savePath);
			}

			@Override
			public void fail(String errorMessage) {
				listener.failed(url, getException());
			}
		});
	}

	/**
	 * Writes the file at url to savePath, telling its size and progress through the handler.
	 */
	static void download(String url, String savePath, final DownloadListener listener, Handler handler)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status but 200 ends the download before a file is made; the IOException
				// becomes a JHException in the task and reaches the listener through failed.
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// getContentLength gives -1 when the server sends no length, and the listener gets
			// that value unchanged.
			final float size = connection.getContentLength();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.setDownAllSize(size);
				}
			});
			File file = new File(savePath);
			// Creates missing parent folders; a bare file name has no parent.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
			}
			out.close();
			in.close();
			// Progress is reported once, with the total bytes written, after both streams are
			// closed.
			final float downloaded = done;
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.setDownloadedSize(downloaded);
				}
			});
		} finally {
			connection.disconnect();
		}
	}
}
