package com.jh.news.v4.newui;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The columns that have news since they were last looked at: each first-level column with the
 * columns under it whose news are new. A first-level column stays marked until all of them have
 * been looked at.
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

	private Set<String> set(String key) {
		return new HashSet<String>(sp().getStringSet(key, new HashSet<String>()));
	}

	public synchronized void saveState(String firstPartId, String partId) {
		Set<String> parts = set("levelOne");
		parts.add(firstPartId);
		Set<String> news = set("levelTwo/" + firstPartId);
		news.add(partId);
		sp().edit().putStringSet("levelOne", parts).putStringSet("levelTwo/" + firstPartId, news).commit();
	}

	public synchronized List<String> getLevelOneState() {
		return new ArrayList<String>(set("levelOne"));
	}

	/**
	 * The columns under the first-level column whose news are new.
	 */
	public synchronized Set<String> getLevelTwoState(String firstPartId) {
		return set("levelTwo/" + firstPartId);
	}

	/**
	 * Forgets the news told of columns under the first-level column that it no longer lists.
	 */
	public synchronized void keepState(String firstPartId, Collection<String> partIds) {
		Set<String> news = set("levelTwo/" + firstPartId);
		news.retainAll(partIds);
		sp().edit().putStringSet("levelTwo/" + firstPartId, news).commit();
	}

	/**
	 * The column's news were looked at; news told of the first-level column itself go with them.
	 *
	 * @return whether the first-level column has no new news left
	 */
	public synchronized boolean removeState(String firstPartId, String partId) {
		Set<String> news = set("levelTwo/" + firstPartId);
		news.remove(partId);
		news.remove(firstPartId);
		Set<String> parts = set("levelOne");
		if (news.isEmpty()) {
			parts.remove(firstPartId);
		}
		sp().edit().putStringSet("levelOne", parts).putStringSet("levelTwo/" + firstPartId, news).commit();
		return news.isEmpty();
	}
}
