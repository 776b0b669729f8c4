/*
 * Singleton that loads the menu items once, on the first getInstance call, and hands out the click
 * handler, which callers may replace.
 */
package com.jh.menu;

import android.content.Context;

import com.jh.util.GsonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The bottom menu bar's items, read from menu.json in the assets, and the handler its taps go to.
 */
public class MenuBinder {
	private static MenuBinder instance;
	private final List<JHMenuItem> items = new ArrayList<JHMenuItem>();
	private DefaultMenuClickHandler handler = new DefaultMenuClickHandler();

	private MenuBinder(Context context) {
		try {
			InputStream in = context.getAssets().open("menu.json");
			// The \\A delimiter makes next() return the whole stream as one token. Any failure,
			// including a missing or empty file, is printed and leaves the item list empty.
			String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			items.addAll(GsonUtil.parseList(json, JHMenuItem.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized MenuBinder getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used, and only as its application context.
			instance = new MenuBinder(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the live list, so any change a caller makes is seen by every other caller.
	 */
	public List<JHMenuItem> getItems() {
		return items;
	}

	public DefaultMenuClickHandler getHandler() {
		return handler;
	}

	public void setHandler(DefaultMenuClickHandler handler) {
		this.handler = handler;
	}
}
