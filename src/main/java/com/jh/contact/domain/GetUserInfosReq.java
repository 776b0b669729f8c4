package com.jh.contact.domain;

/**
 * The request for the users of one scene.
 */
public class GetUserInfosReq {
	/**
	 * appId can be set but not read back here.
	 */
	private String appId;
	private String sceneType;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
}
