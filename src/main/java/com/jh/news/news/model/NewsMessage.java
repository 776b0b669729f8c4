package com.jh.news.news.model;

import com.jh.common.messagecenter.JHMessage;

/**
 * A pushed news message as it is kept.
 */
public class NewsMessage {
	private final String id;
	private final String content;

	public NewsMessage(JHMessage message) {
		id = message.getId();
		content = message.getContent();
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
