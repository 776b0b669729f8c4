package com.jh.common.application;

/**
 * Receives the logged-in user's profile.
 */
public interface IUserInfo {
	void userInfo(String userId, String userName, String photo);
}
