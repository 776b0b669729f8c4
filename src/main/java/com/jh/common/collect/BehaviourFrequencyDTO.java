package com.jh.common.collect;

/**
 * How often the app collects, as the behaviour service's first answer gives it.
 */
public class BehaviourFrequencyDTO {
	private int locationFrequency;
	private int loginFrequency;
	private int interfaceFrequency;
	private int locationHour;

	public int getLocationFrequency() {
		return locationFrequency;
	}

	public int getLoginFrequency() {
		return loginFrequency;
	}

	public int getInterfaceFrequency() {
		return interfaceFrequency;
	}

	public int getLocationHour() {
		return locationHour;
	}
}
