package com.jh.common.collect;

/**
 * One collection record sent to the behaviour service: a session's user, device and app, or an
 * error that the app met.
 */
public class BehaviourSessionDTO {
	private int sessionType;
	private BehaviourUserInfoDTO userInfo;
	private BehaviourEquipmentInfoDTO equipmentInfo;
	private BehaviourAppInfoDTO appInfo;
	private String errorInfo;

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public BehaviourUserInfoDTO getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(BehaviourUserInfoDTO userInfo) {
		this.userInfo = userInfo;
	}

	public void setEquipmentInfo(BehaviourEquipmentInfoDTO equipmentInfo) {
		this.equipmentInfo = equipmentInfo;
	}

	public void setAppInfo(BehaviourAppInfoDTO appInfo) {
		this.appInfo = appInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
