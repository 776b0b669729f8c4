/*
 * Singleton that turns any incoming contact or advertiser message into one signal: the home's
 * remind callback is told View.VISIBLE. setCallback must run first, because it both stores the
 * callback and registers this object with MessageControler and MessageManager.
 */
package com.jh.market.callback;

import android.view.View;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;

import java.util.List;

/**
 * Holds the home's remind callback and raises its red point when a contact or advertiser message
 * arrives.
 */
public class ContactRemindHandler implements MessageObserver, AdvertiseMessageHandler {
	private static ContactRemindHandler instance;
	private IContactRemindCallback callback;

	public static synchronized ContactRemindHandler getInstance() {
		if (instance == null) {
			instance = new ContactRemindHandler();
		}
		return instance;
	}

	/**
	 * Each call registers again; MessageManager skips a handler it already holds.
	 */
	public void setCallback(IContactRemindCallback callback) {
		this.callback = callback;
		MessageControler.getInstance().addObserver(this);
		MessageManager.getInstance().addHandler(this);
	}

	public IContactRemindCallback getCallback() {
		return callback;
	}

	@Override
	public boolean onMessage(List<MessageBody> messages) {
		// The messages themselves are never read, so a null list is accepted.
		if (callback != null) {
			callback.hasNewMessage(View.VISIBLE);
		}
		return true;
	}

	/**
	 * Advertiser messages take the same path, so this always returns true.
	 */
	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		return onMessage(null);
	}
}
