/*
 * Holds the device part of a BehaviourSessionDTO, which setEquipmentInfo takes. Each setter stores
 * one field as given, with no checks or getters, so any string, null included, is kept unchanged.
 */
package com.jh.common.collect;

/**
 * The device an install runs on.
 */
public class BehaviourEquipmentInfoDTO {
	/**
	 * Every string field stays null until its setter runs.
	 */
	private String equipmentModels;
	private String equipmentOS;
	private String equipmentScreenResolution;
	private String equipmentOSVersion;
	private String equipmentSer;
	private String appId;
	private String recodeTime;
	private String macAddress;
	private String sessionId;
	/**
	 * Stays 0 until setMainId is called.
	 */
	private int mainId;

	public void setEquipmentModels(String equipmentModels) {
		this.equipmentModels = equipmentModels;
	}

	public void setEquipmentOS(String equipmentOS) {
		this.equipmentOS = equipmentOS;
	}

	public void setEquipmentScreenResolution(String equipmentScreenResolution) {
		this.equipmentScreenResolution = equipmentScreenResolution;
	}

	public void setEquipmentOSVersion(String equipmentOSVersion) {
		this.equipmentOSVersion = equipmentOSVersion;
	}

	public void setEquipmentSer(String equipmentSer) {
		this.equipmentSer = equipmentSer;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setRecodeTime(String recodeTime) {
		this.recodeTime = recodeTime;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setMainId(int mainId) {
		this.mainId = mainId;
	}
}
