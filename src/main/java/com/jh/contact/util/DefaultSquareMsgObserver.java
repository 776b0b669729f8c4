package com.jh.contact.util;

import com.jh.contact.domain.MessageBody;
import com.jh.contact.service.MessageObserver;

import java.util.List;

/**
 * Takes square messages while no square is open: they are not kept, as squares keep no history
 * on the device.
 */
public class DefaultSquareMsgObserver implements MessageObserver {
	@Override
	public boolean onMessage(List<MessageBody> messages) {
		// Always true: the batch is dropped, never shown or stored.
		return true;
	}
}
