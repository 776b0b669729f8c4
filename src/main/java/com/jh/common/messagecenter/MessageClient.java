package com.jh.common.messagecenter;

import android.content.Context;

import com.jh.common.messagecenter.protocal.SocketApi;

/**
 * Registers message handlers with the message center; registering opens the connection and
 * starts pulling packets.
 */
public class MessageClient {
	/**
	 * The instance keeps no state of its own. The handlers are held by SocketApi, so every caller
	 * shares one list.
	 */
	private static MessageClient instance;

	public static synchronized MessageClient getInstance() {
		if (instance == null) {
			instance = new MessageClient();
		}
		return instance;
	}

	/**
	 * Whether a handler added twice is kept twice is decided by SocketApi's add, not here.
	 */
	public void regeditHandler(Context context, IMessageHandler handler) {
		SocketApi.getInstance(context).add(handler);
	}

	public void unregeditHandler(Context context, IMessageHandler handler) {
		SocketApi.getInstance(context).remove(handler);
	}
}
