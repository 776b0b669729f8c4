package com.jh.market.entity;

/**
 * The request for the gold that reading an advertiser message earns.
 */
public class GoldSubLedgerReqDTO {
	/**
	 * The fields are named as the keys sent, capitals included; renaming one changes the request.
	 */
	private String AppId;
	private String UserId;
	private String MessageId;

	public GoldSubLedgerReqDTO(String appId, String userId, String messageId) {
		AppId = appId;
		UserId = userId;
		MessageId = messageId;
	}
}
