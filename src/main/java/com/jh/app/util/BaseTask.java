package com.jh.app.util;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

/**
 * A unit of background work run by ConcurrenceExcutor: doTask runs on a worker thread, then
 * success() or fail(message) runs on the main thread, unless the task was cancelled.
 */
public abstract class BaseTask {
	/**
	 * These fields are volatile because the worker thread and the main thread both read and write
	 * them.
	 */
	private volatile boolean cancel = false;
	private volatile boolean successFlag = false;
	private volatile JHException exception;

	/**
	 * Runs on the worker just before doTask.
	 */
	public void prepareTask(Void... params) {
	}

	public abstract void doTask() throws JHException;

	public void success() {
	}

	/**
	 * A failure with an exception is passed on as its message, so overriding fail(String) alone
	 * sees every failure.
	 */
	public void fail(JHException e) {
		fail(e.getMessage());
	}

	public void fail(String errorMessage) {
	}

	public Context getContext() {
		return AppSystem.getInstance().getContext();
	}

	/**
	 * Cancelling stops a queued task from running and stops the callback of a finished one. A
	 * doTask already under way runs to its end.
	 */
	public void cancelTask() {
		cancel = true;
	}

	public boolean isCancel() {
		return cancel;
	}

	public boolean isSuccess() {
		return successFlag;
	}

	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	public JHException getException() {
		return exception;
	}

	public void setException(JHException exception) {
		this.exception = exception;
	}
}
