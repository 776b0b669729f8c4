package com.jh.contact.service;

import com.jh.contact.domain.MessageBody;

import java.util.List;

/**
 * A screen that takes incoming chat messages; false when it showed them itself.
 */
public interface MessageObserver {
	/**
	 * SquareMessageHandler calls this on the main thread, and never with an empty list.
	 */
	boolean onMessage(List<MessageBody> messages);
}
