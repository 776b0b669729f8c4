package com.jh.common.messagecenter.protocal;

/**
 * A packet could not be built or sent to the message center.
 */
public class SocketException extends RuntimeException {
	/**
	 * Unchecked, so it passes through methods that do not declare it.
	 */
	public SocketException(String message) {
		super(message);
	}
}
