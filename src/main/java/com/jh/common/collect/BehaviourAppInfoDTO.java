/*
 * Holds the app part of a BehaviourSessionDTO. Each setter stores one field without checks, so
 * whatever is set is kept as is, null included.
 */
package com.jh.common.collect;

/**
 * The installed app: its id, version and source.
 */
public class BehaviourAppInfoDTO {
	private String userId;
	private String appId;
	private String appVersion;
	private String appSource;
	private String sessionId;
	/**
	 * Stays 0 until setMainId is called.
	 */
	private int mainId;
	private String recodeTime;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppSource(String appSource) {
		this.appSource = appSource;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setMainId(int mainId) {
		this.mainId = mainId;
	}

	public void setRecodeTime(String recodeTime) {
		this.recodeTime = recodeTime;
	}
}
