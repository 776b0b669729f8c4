/*
 * A lazily made singleton over the "web_sp" preferences file that stores the custom page's
 * address, name and app id and clears an order status; every write commits at once.
 */
package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * The web page being shown (address, name, app) and the order status pages share.
 */
public class WebSpUtil {
	private static WebSpUtil instance;

	public static synchronized WebSpUtil getInstance() {
		if (instance == null) {
			instance = new WebSpUtil();
		}
		return instance;
	}

	/**
	 * Looked up on each call through the application context, so AppSystem must hold its context
	 * before any use.
	 */
	private SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences("web_sp", Context.MODE_PRIVATE);
	}

	public void clearCustom() {
		sp().edit().remove("custom_url").remove("custom_name").remove("custom_appId").commit();
	}

	public String getCustom_url() {
		// Null until a URL is set, or after clearCustom.
		return sp().getString("custom_url", null);
	}

	public void setCustom_url(String url) {
		sp().edit().putString("custom_url", url).commit();
	}

	public void setCustom_name(String name) {
		sp().edit().putString("custom_name", name).commit();
	}

	public void setCustom_appId(String appId) {
		sp().edit().putString("custom_appId", appId).commit();
	}

	public void clearOrderStatus() {
		sp().edit().remove("order_status").commit();
	}
}
