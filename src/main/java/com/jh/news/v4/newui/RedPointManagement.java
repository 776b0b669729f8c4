package com.jh.news.v4.newui;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The first-level columns that have news since they were last looked at.
 */
public class RedPointManagement {
	private static RedPointManagement instance;

	public static synchronized RedPointManagement getInstance() {
		if (instance == null) {
			instance = new RedPointManagement();
		}
		return instance;
	}

	private SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences(HomeActivityGrid.RED_POINT_KEY,
				Context.MODE_PRIVATE);
	}

	public synchronized void saveState(String firstPartId, String partId) {
		Set<String> parts = new HashSet<String>(sp().getStringSet("levelOne", new HashSet<String>()));
		parts.add(firstPartId);
		sp().edit().putStringSet("levelOne", parts).commit();
	}

	public synchronized List<String> getLevelOneState() {
		return new ArrayList<String>(sp().getStringSet("levelOne", new HashSet<String>()));
	}
}
