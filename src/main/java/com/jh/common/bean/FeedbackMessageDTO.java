package com.jh.common.bean;

/**
 * A reply to a user's feedback, as the message center sends it.
 */
public class FeedbackMessageDTO {
	private String Id;
	private String SubDate;

	public String getId() {
		return Id;
	}

	public String getsubDate() {
		return SubDate;
	}
}
