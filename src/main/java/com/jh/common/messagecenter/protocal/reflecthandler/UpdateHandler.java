package com.jh.common.messagecenter.protocal.reflecthandler;

import android.content.Context;

/**
 * The handler of update messages; it needs nothing of the context that SocketApi gives it.
 */
public class UpdateHandler {
	private static UpdateHandler instance;

	public static synchronized UpdateHandler getInstance() {
		if (instance == null) {
			instance = new UpdateHandler();
		}
		return instance;
	}

	/**
	 * Does nothing and keeps nothing, so any context, even null, may be given.
	 */
	public void setContext(Context context) {
	}
}
