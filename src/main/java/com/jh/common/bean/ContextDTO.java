package com.jh.common.bean;

import com.jh.common.login.SharedPreferencesUtil;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * The logged-in context: user, session and the web client that carries the session.
 */
public class ContextDTO {
	private static ContextDTO current;
	/**
	 * The client is always replaced together with current, so it carries current's sessionId.
	 */
	private static JHHttpClient webClient;

	private String userId;
	private String sessionId;
	private String userName;

	public static class UnInitiateException extends Exception {
		public UnInitiateException() {
			super("context is not initiated");
		}
	}

	/**
	 * The login answer as the sign-in service sends it and as it is stored for the next start.
	 */
	public static class ReturnInfo {
		private boolean isSuccess;
		private String message;
		private String userId;
		private String sessionId;
		private String userName;

		public boolean isSuccess() {
			return isSuccess;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Makes this login the current context and returns it.
		 */
		public ContextDTO getContextDTO() {
			ContextDTO dto = new ContextDTO();
			dto.userId = userId;
			dto.sessionId = sessionId;
			dto.userName = userName;
			// Side effect: this login becomes the current context.
			setCurrent(dto);
			return dto;
		}
	}

	private static synchronized void setCurrent(ContextDTO dto) {
		current = dto;
		// Each login gets a new client; clearing the context clears the client.
		webClient = dto == null ? null : new JHHttpClient(dto.sessionId);
	}

	/**
	 * Sets and stores the context from a login answer; null clears both.
	 */
	public static void setContext(String returnInfo) throws UnsupportedEncodingException {
		if (returnInfo == null) {
			// Logging out stores "" as the session, which contextInit reads as nothing stored.
			setCurrent(null);
		} else {
			GsonUtil.parseMessage(returnInfo, ReturnInfo.class).getContextDTO();
		}
		SharedPreferencesUtil.getInstance().saveSession(returnInfo == null ? "" : returnInfo);
	}

	/**
	 * Whether a user is in, restoring the context from the stored session when none is current.
	 */
	public static synchronized boolean contextInit() {
		if (current == null) {
			String stored = SharedPreferencesUtil.getInstance().getSession();
			// An empty stored session means no login to restore.
			if (stored.length() > 0) {
				GsonUtil.parseMessage(stored, ReturnInfo.class).getContextDTO();
			}
		}
		// A context whose userId is null or empty counts as not logged in.
		return current != null && current.userId != null && current.userId.length() > 0;
	}

	public static String getUserId() {
		// These getters return null while no context is current; they do not restore one.
		return current == null ? null : current.userId;
	}

	public static String getCurrentUserId() {
		return getUserId();
	}

	public static String getCurrentSessionId() {
		return current == null ? null : current.sessionId;
	}

	public static String getUserName() {
		return current == null ? null : current.userName;
	}

	/**
	 * The client of the current context, restored from the stored session when there is one.
	 */
	public static synchronized JHHttpClient getWebClient() throws UnInitiateException {
		if (!contextInit()) {
			// This throws unless a user is in after restoring.
			throw new UnInitiateException();
		}
		return webClient;
	}
}
