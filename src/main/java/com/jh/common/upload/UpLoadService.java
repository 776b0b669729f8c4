/*
 * Shared uploader that sends a file's bytes to the file server and reports the outcome to an
 * UploadListener. syncRetryUploadTask wraps one upload attempt in a BaseTask, hands it to an
 * IRetryTask, and runs it on the calling thread. It then calls exactly one of the listener's
 * success or failed methods, so it must not be called on the main thread.
 */
package com.jh.common.upload;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Uploads files to the file server, retried up to three times; the answer is the file's address.
 */
public class UpLoadService {
	private static UpLoadService instance;

	public static synchronized UpLoadService getInstance() {
		if (instance == null) {
			instance = new UpLoadService();
		}
		return instance;
	}

	/**
	 * Uploads on the calling thread and then tells the listener.
	 */
	public void syncRetryUploadTask(final String filePath, final String fileName, final String flag,
			UploadListener listener) {
		// A one-element array lets the anonymous task hand the server's answer back, since it
		// cannot assign a local variable.
		final String[] target = new String[1];
		BaseTask upload = new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					target[0] = upload(filePath, fileName, flag);
					// The success flag is set only after upload returned, so an exception leaves
					// the attempt marked as failed.
					setSuccessFlag(true);
				} catch (IOException e) {
					// An IOException is wrapped because doTask may throw only JHException.
					throw new JHException(e);
				}
			}
		};
		IRetryTask retry = new IRetryTask(upload) {
		};
		retry.doTask();
		if (retry.isSuccess()) {
			listener.success(filePath, target[0]);
		} else {
			listener.failed(filePath, retry.getException());
		}
	}

	private String upload(String filePath, String fileName, String flag) throws IOException {
		byte[] data = Files.readAllBytes(Paths.get(filePath));
		// Name and flag are URL-encoded as UTF-8, so a name like "a b.jpg" is sent as "a+b.jpg".
		String url = AddressConfig.getInstance().getAddress("FileServerAddress") + "UploadFile?name="
				+ URLEncoder.encode(fileName, "UTF-8") + "&flag=" + URLEncoder.encode(flag, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200 counts as a failure, and the error text carries the status
			// and URL.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// The response body, with surrounding whitespace trimmed, is taken as the uploaded
			// file's address.
			return JHHttpClient.read(connection.getInputStream()).trim();
		} finally {
			// The connection is released on both success and failure.
			connection.disconnect();
		}
	}
}
