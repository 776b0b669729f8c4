package com.jh.news.usercenter.model;

/**
 * The logged-in user's profile as the user service sends it.
 */
public class ReturnUserDTO {
	private String UserId;
	private String UserName;
	private String Photo;
	private String Personalized;
	private String Sex;

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getPersonalized() {
		return Personalized;
	}

	public String getSex() {
		return Sex;
	}
}
