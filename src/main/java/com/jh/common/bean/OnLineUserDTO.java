package com.jh.common.bean;

/**
 * One online user.
 */
public class OnLineUserDTO {
	private String userid;

	/**
	 * The message center tells how long the user stays online; nothing here needs it.
	 */
	public OnLineUserDTO(String userid, long liveTime) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}
}
