package com.jh.contact.domain;

/**
 * The request for a square's messages older than msgId.
 */
public class ReqHistoryChatDTO {
	private String msgId;
	/**
	 * Fields have setters only and are not read here.
	 */
	private int pageCount;
	private String squareId;

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}
}
