package com.jh.menu;

import java.util.HashMap;
import java.util.Map;

/**
 * An item of the bottom menu bar, as the menu data file gives it: a screen of the app to open, or
 * an address to browse.
 */
public class JHMenuItem {
	private String id;
	private String name;
	/**
	 * This is "0" when the data file gives no moreentry.
	 */
	private String moreentry = "0";
	private String url;
	private String activity;
	/**
	 * Extra values of the item, keyed by name. The map is handed out as it is held.
	 */
	private Map<String, Object> customValues = new HashMap<String, Object>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMoreentry() {
		return moreentry;
	}

	public String getURL() {
		return url;
	}

	public String getActivity() {
		return activity;
	}

	public Map<String, Object> getCustomValues() {
		return customValues;
	}
}
