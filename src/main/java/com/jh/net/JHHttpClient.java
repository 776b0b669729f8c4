/*
 * Sends JSON by POST and returns the response text, retrying after I/O failures. Timeouts and the
 * retry count are process-wide statics. Each instance may override the connect timeout and the
 * retry count, where -1 means use the global value. A 401 answer calls the static session handler
 * and then throws.
 */
package com.jh.net;

import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to a web service and returns the answer text. A request that carries a
 * session the server no longer knows is answered 401, which goes to the session handler.
 */
public class JHHttpClient {
	/**
	 * Told when the server answers 401.
	 */
	public interface SessionInvalideHandler {
		void process();
	}

	private static int globalConnectTimeout = 30000;
	private static int globalReadTimeout = 30000;
	private static int globalRetryTimes = 0;
	private static SessionInvalideHandler sessionHandler;

	private final String sessionId;
	/**
	 * -1 falls back to the global value.
	 */
	private int connectTimeout = -1;
	private int retryTimes = -1;

	public JHHttpClient(String sessionId) {
		this.sessionId = sessionId;
	}

	public static void setGlobalConnectTimeout(int timeout) {
		globalConnectTimeout = timeout;
	}

	public static void setGlobalReadTimeout(int timeout) {
		globalReadTimeout = timeout;
	}

	public static void setGlobalRetryTimes(int times) {
		globalRetryTimes = times;
	}

	public static void setSessionHandler(SessionInvalideHandler handler) {
		sessionHandler = handler;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public String request(String url, String json) throws JHException {
		// Retries come on top of the first attempt: with the global at 0 the request is tried
		// once, and setRetryTimes(2) gives three tries. Only the last IOException is wrapped in
		// the thrown JHException.
		int tries = (retryTimes >= 0 ? retryTimes : globalRetryTimes) + 1;
		IOException last = null;
		for (int i = 0; i < tries; i++) {
			try {
				return post(url, json);
			} catch (IOException e) {
				last = e;
			}
		}
		throw new JHException(last);
	}

	private String post(String url, String json) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout >= 0 ? connectTimeout : globalConnectTimeout);
			// The read timeout has no per-instance override.
			connection.setReadTimeout(globalReadTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The session is sent as a SessionId header only when one was given.
			if (sessionId != null) {
				connection.setRequestProperty("SessionId", sessionId);
			}
			OutputStream out = connection.getOutputStream();
			// A null body is sent as an empty one.
			out.write((json == null ? "" : json).getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				if (sessionHandler != null) {
					// The handler runs on the calling thread, before the throw.
					sessionHandler.process();
				}
				throw new JHException("session invalid");
			}
			// Any other non-200 code becomes an IOException, which request counts as a failed try
			// and retries.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return read(connection.getInputStream());
		} finally {
			// Disconnects on every path, success or failure.
			connection.disconnect();
		}
	}

	/**
	 * The whole stream as UTF-8 text; the stream is closed.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies at most 4096 bytes per pass until read returns no bytes.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
