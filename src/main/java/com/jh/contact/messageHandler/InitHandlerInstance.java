/*
 * Wires listeners into the shared message handlers. On the first getInstance() it fetches the
 * countdown, the app context and the online, contact and request handlers, and gives the context
 * to OnLineHandler. Callers then register their callbacks here instead of with each handler. The
 * context is read only once, so AppSystem should already hold it before that first call.
 */
package com.jh.contact.messageHandler;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.util.CountDownUtil;
import com.jh.contact.messageHandler.messagecallback.IOnLineCallback;

/**
 * 初始化handler
 */
public class InitHandlerInstance {
	private static InitHandlerInstance instance;
	private OnLineHandler onlineHandler;
	private Context context;
	private CountDownUtil countDownUtil;
	private ContactHandler contactHandler;
	private ContactReqHandler contactReqHandler;
	private InitHandlerInstance() {
		initHandler();
	}

	/**
	 * 初始化
	 */
	private void initHandler() {
		countDownUtil = CountDownUtil.getInstance();
		context = AppSystem.getInstance().getContext();
		onlineHandler = OnLineHandler.getInstance();

		// OnLineHandler later passes this context to IOnLineCallback.hasAdvertisement.
		onlineHandler.setContext(context);
		contactHandler = ContactHandler.getInstance();
		contactReqHandler= ContactReqHandler.getInstance();
	}

	public static InitHandlerInstance getInstance() {
		if (instance == null) {
			instance = new InitHandlerInstance();
		}
		return instance;
	}

	public void setIOnLineCallbackAndTimeOutCallBack(
			IOnLineCallback iOnLineCallback, CountDownUtil.TimeOutCallBack outCallBack, int timeoutsecond) {
		// A null callback leaves the earlier one in place instead of clearing it.
		if (iOnLineCallback != null) {
			onlineHandler.setIOnLineCallback(iOnLineCallback);
		}
		// The timeout is changed only together with a non-null timeout callback; passing a timeout
		// by itself has no effect.
		if (outCallBack != null && countDownUtil !=null) {
			countDownUtil.setTimeOutCallBack(outCallBack);
			countDownUtil.setTimeOut(timeoutsecond);
		}
	}
	
	/**
	 * 使用默认超时时间10
	 * @param iOnLineCallback
	 * @param outCallBack
	 */
	public void setIOnLineCallbackAndTimeOutCallBack(
			IOnLineCallback iOnLineCallback, CountDownUtil.TimeOutCallBack outCallBack) {
		setIOnLineCallbackAndTimeOutCallBack(iOnLineCallback, outCallBack, 10);
	}

	public void setContactCallback(ContactHandler.ContactCallBack contactCallback) {
		if(contactHandler != null){
			// Unlike the online setter, this passes null on, so a null argument removes the
			// current contact callback.
			contactHandler.setCallBack(contactCallback);
		}
	}
	
	/**
	 * 是否允许该用户添加现在用户设置回调
	 * @param callBack
	 */
	public void setContactReqCallBack(ContactReqHandler.ContactReqCallBack callBack){
		if(contactReqHandler != null){
			// Also passes null on, so a null argument clears the request callback.
			contactReqHandler.setCallBack(callBack);
		}
	}

}
