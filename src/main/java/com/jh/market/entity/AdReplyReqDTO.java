package com.jh.market.entity;

/**
 * A reply to an advertiser message, and the ad service's answer to it.
 */
public class AdReplyReqDTO {
	/**
	 * The fields are named as the service's keys, capitals included. Result is filled only from
	 * the answer.
	 */
	private String AppId;
	private String UserId;
	private String MessageId;
	private String Content;
	private int ContentType;
	private String Result;

	public AdReplyReqDTO(String appId, String userId, String messageId, String content, int contentType) {
		AppId = appId;
		UserId = userId;
		MessageId = messageId;
		Content = content;
		ContentType = contentType;
	}

	public String getResult() {
		return Result;
	}
}
