package com.jh.exception;

/**
 * The app's own failure: a task's doTask or a web request that did not complete.
 */
public class JHException extends RuntimeException {

	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}

	public JHException(Throwable cause) {
		// Takes the cause's message; a null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
