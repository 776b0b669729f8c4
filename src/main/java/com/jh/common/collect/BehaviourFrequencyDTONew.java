package com.jh.common.collect;

/**
 * How often the app collects: minutes between location records, and the login and interface
 * frequencies.
 */
public class BehaviourFrequencyDTONew {
	private int locationRecordTime;
	private int loginFrequency;
	private int interfaceFrequency;

	public int getLocationRecordTime() {
		return locationRecordTime;
	}

	public int getLoginFrequency() {
		return loginFrequency;
	}

	public int getInterfaceFrequency() {
		return interfaceFrequency;
	}
}
