package com.jh.news.com.model;

import com.jh.contact.util.FaceConversionUtil;

import java.util.TreeMap;

/**
 * The expression codes of news comments and their pictures, in two sets: the app's expressions,
 * the same that the chat knows, and a second set that holds none.
 */
public class ExpressionStorage {
	private static ExpressionStorage instance;
	/**
	 * This is a copy of the chat's expressions, sorted by code. Changes made here do not reach the
	 * map it was copied from.
	 */
	private final TreeMap<String, Integer> spirit = new TreeMap<String, Integer>(FaceConversionUtil.expressions());
	/**
	 * This stays empty unless a caller fills it through getYellow_map.
	 */
	private final TreeMap<String, Integer> yellow = new TreeMap<String, Integer>();

	public static synchronized ExpressionStorage getInstance() {
		if (instance == null) {
			instance = new ExpressionStorage();
		}
		return instance;
	}

	/**
	 * The held map itself is returned, so a change by one caller is seen by all.
	 */
	public TreeMap<String, Integer> getSpirit_map() {
		return spirit;
	}

	public TreeMap<String, Integer> getYellow_map() {
		return yellow;
	}
}
