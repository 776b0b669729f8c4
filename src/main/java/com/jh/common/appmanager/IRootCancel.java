package com.jh.common.appmanager;

/**
 * A screen that closes when the app cancels it.
 */
public interface IRootCancel {
	void cancel();
}
