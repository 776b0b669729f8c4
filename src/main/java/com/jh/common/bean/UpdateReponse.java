package com.jh.common.bean;

/**
 * The update service's answer: whether a newer version exists, whether it must be installed, and
 * what it brings.
 */
public class UpdateReponse {
	private boolean isUpdate;
	private boolean isForce;
	private String version;
	private String message;

	public boolean isUpdate() {
		return isUpdate;
	}

	/**
	 * AppManager.checkforceUpdate closes the root screen when this is true.
	 */
	public boolean isForce() {
		return isForce;
	}

	public String getVersion() {
		return version;
	}

	public String getMessage() {
		return message;
	}
}
