package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

/**
 * A screen that takes pushed advertiser messages; false when it showed the message itself.
 */
public interface AdvertiseMessageHandler {
	/**
	 * MessageManager.notifyHandlers ignores this result and always calls every handler.
	 */
	boolean hasMessage(AdvertiseMessageDto dto);
}
