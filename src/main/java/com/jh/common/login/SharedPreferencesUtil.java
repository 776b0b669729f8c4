/*
 * Keeps the login state in the private "jh_login" preferences, looked up through AppSystem's
 * context on each call; every save commits synchronously. String getters give an empty string,
 * never null, when nothing is stored, and ILoginService tests that with isEmpty before it
 * registers an anonymous account.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * The stored login: account, password, session and whether a real (not anonymous) user is in.
 */
public class SharedPreferencesUtil {
	private static SharedPreferencesUtil instance;

	public static synchronized SharedPreferencesUtil getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesUtil();
		}
		return instance;
	}

	private SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences("jh_login", Context.MODE_PRIVATE);
	}

	/**
	 * Single-key string write shared by the save methods.
	 */
	private void put(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public boolean isLogin() {
		// True only after an account login; anonymousLogin stores false, so an anonymous session
		// counts as not logged in.
		return sp().getBoolean("loginTag", false);
	}

	public void saveLoginTag(boolean login) {
		sp().edit().putBoolean("loginTag", login).commit();
	}

	public String getAccount() {
		return sp().getString("account", "");
	}

	public void saveAccount(String account) {
		put("account", account);
	}

	public String getPassword() {
		return sp().getString("password", "");
	}

	public void savePassword(String password) {
		put("password", password);
	}

	public String getSession() {
		return sp().getString("session", "");
	}

	public void saveSession(String session) {
		put("session", session);
	}

	public String getAnonymousRegisterAccount() {
		return sp().getString("anonymousAccount", "");
	}

	public void saveAnonymousRegisterAccount(String account) {
		put("anonymousAccount", account);
	}

	public String getAnonymousRegisterPass() {
		return sp().getString("anonymousPass", "");
	}

	public void saveAnonymousRegisterPass(String password) {
		put("anonymousPass", password);
	}
}
