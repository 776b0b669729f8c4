package com.jh.common.bean;

import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * The logged-in context: user, session and the web client that carries the session.
 */
public class ContextDTO {
	private static ContextDTO current;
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
			setCurrent(dto);
			return dto;
		}
	}

	private static synchronized void setCurrent(ContextDTO dto) {
		current = dto;
		webClient = dto == null ? null : new JHHttpClient(dto.sessionId);
	}

	/**
	 * Sets the context from a stored login answer; null clears it.
	 */
	public static void setContext(String returnInfo) throws UnsupportedEncodingException {
		if (returnInfo == null) {
			setCurrent(null);
		} else {
			GsonUtil.parseMessage(returnInfo, ReturnInfo.class).getContextDTO();
		}
	}

	public static boolean contextInit() {
		return current != null && current.userId != null && current.userId.length() > 0;
	}

	public static String getUserId() {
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

	public static synchronized JHHttpClient getWebClient() throws UnInitiateException {
		if (webClient == null) {
			throw new UnInitiateException();
		}
		return webClient;
	}
}
