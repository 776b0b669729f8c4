package com.jh.contact.task;

/**
 * The result of a contact task, on the main thread.
 */
public interface ICallBack<T> {
	void success(T t);

	/**
	 * A failure may carry null, as GetSquareHistoryChatTask passes it.
	 */
	void fail(T t);
}
