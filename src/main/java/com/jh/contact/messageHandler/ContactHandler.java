/*
 * Passes incoming contact messages (content, target user id, send time) to a single registered
 * callback, held by one lazily created shared instance. Calling setCallBack again replaces the
 * earlier listener.
 */
package com.jh.contact.messageHandler;

/**
 * 通过handler进行回调 分发收到的联系人消息
 */
public class ContactHandler {
	private static ContactHandler instance;

	private ContactHandler() {

	}

	public static ContactHandler getInstance() {
		if (instance == null) {
			instance = new ContactHandler();
		}
		return instance;
	}

	public void process(String content, String touid, String sendTime) {
		// A message that arrives before any callback is set is dropped, not queued.
		if(callBack != null){
			callBack.Call(content, touid, sendTime);
		}
	}

	public interface ContactCallBack {
		void Call(String content, String touid, String sendTime);
	}

	private ContactCallBack callBack;

	public void setCallBack(ContactCallBack callBack) {
		this.callBack = callBack;
	}

}
