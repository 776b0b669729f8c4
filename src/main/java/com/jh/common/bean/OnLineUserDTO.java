package com.jh.common.bean;

/**
 * One online user and how long it stays alive as online.
 */
public class OnLineUserDTO {
	private String userid;
	private long liveTime;

	public OnLineUserDTO(String userid, long liveTime) {
		this.userid = userid;
		this.liveTime = liveTime;
	}

	public String getUserid() {
		return userid;
	}
}
