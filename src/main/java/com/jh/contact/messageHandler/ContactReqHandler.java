/*
 * Passes the result of a contact request, an accepted flag and a message id, to the callback held
 * by a single lazily created instance.
 */
package com.jh.contact.messageHandler;

/**
 * 通过handler进行回调
 */
public class ContactReqHandler {
	private static ContactReqHandler instance;

	private ContactReqHandler() {

	}

	public static ContactReqHandler getInstance() {
		if (instance == null) {
			instance = new ContactReqHandler();
		}
		return instance;
	}

	public void process(Boolean accepted, String msgid) {
		// Without a callback the result is dropped.
		if(callBack != null){
			callBack.Call(accepted, msgid);
		}
	}

	public interface ContactReqCallBack {
		void Call(Boolean accepted, String msgid);
	}

	private ContactReqCallBack callBack;

	public void setCallBack(ContactReqCallBack callBack) {
		this.callBack = callBack;
	}

}
