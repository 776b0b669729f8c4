package com.jh.common.login.bean;

/**
 * A user message of the message center: a reset password or a registration.
 */
public class UserMessageDto {
	/**
	 * No setters: these fields are set only by code that writes fields directly. IsRegistered is
	 * text, not a boolean.
	 */
	private String Account;
	private String Pwd;
	private String Message;
	private String IsRegistered;

	public String getAccount() {
		return Account;
	}

	public String getPwd() {
		return Pwd;
	}

	public String getMessage() {
		return Message;
	}

	public String getIsRegistered() {
		return IsRegistered;
	}
}
