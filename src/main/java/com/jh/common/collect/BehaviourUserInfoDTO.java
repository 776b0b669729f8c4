/*
 * Plain holder of the user fields of one collected session record, filled through its setters
 * before the record is sent; of the six fields, only userId can be read back through a getter.
 */
package com.jh.common.collect;

/**
 * The user of a collected session.
 */
public class BehaviourUserInfoDTO {
	private String sessionId;
	private String userId;
	private String appId;
	private String userType;
	private String netType;
	private String iUAccount;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setIUAccount(String iUAccount) {
		this.iUAccount = iUAccount;
	}
}
