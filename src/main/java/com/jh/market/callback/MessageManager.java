/*
 * Singleton registry that passes each pushed advertiser message to every registered screen, in the
 * order the screens were added.
 */
package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens that pushed advertiser messages reach.
 */
public class MessageManager {
	private static MessageManager instance;
	/**
	 * Copy-on-write, so a handler may add or remove itself while notifyHandlers iterates; the loop
	 * walks the snapshot taken when it began.
	 */
	private final List<AdvertiseMessageHandler> handlers = new CopyOnWriteArrayList<AdvertiseMessageHandler>();

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void addHandler(AdvertiseMessageHandler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(AdvertiseMessageHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * Each handler is called whatever the others return.
	 */
	public void notifyHandlers(AdvertiseMessageDto dto) {
		for (AdvertiseMessageHandler handler : handlers) {
			handler.hasMessage(dto);
		}
	}
}
