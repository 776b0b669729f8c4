/*
 * Holds one application context and reads single values from XML assets. Each value found is
 * cached under its file and key, so a file is parsed again only on a miss. AddressConfig.init or
 * setContext must run first, or every read gives null.
 */
package com.jh.common.app.application;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * The application context and the app's settings read from the assets (appId.xml).
 */
public class AppSystem {
	private static AppSystem instance;
	private Context context;
	/**
	 * Keys are the file name, a slash and the element name; the synchronized reader guards the
	 * map.
	 */
	private final HashMap<String, String> cache = new HashMap<String, String>();

	public static synchronized AppSystem getInstance() {
		if (instance == null) {
			instance = new AppSystem();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppId() {
		return readXMLFromAssets("appId.xml", "appId");
	}

	public String getAPPName() {
		return readXMLFromAssets("appId.xml", "appName");
	}

	public String getAppSource() {
		return readXMLFromAssets("appId.xml", "appSource");
	}

	public String getVersionCode() {
		try {
			// The versionCode of the app's own package, as a decimal string.
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/**
	 * The text of the first element named key in the assets file, or null when there is none (not
	 * kept, so it is read again).
	 */
	public synchronized String readXMLFromAssets(String fileName, String key) {
		// Example: readXMLFromAssets("appId.xml", "appName") is cached under "appId.xml/appName".
		String cacheKey = fileName + "/" + key;
		if (cache.containsKey(cacheKey)) {
			return cache.get(cacheKey);
		}
		String value = null;
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				// The whole file is parsed on each miss, and the first element with that tag
				// anywhere in it wins; text " abc " comes back as "abc".
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName(key);
				if (nodes.getLength() > 0) {
					value = nodes.item(0).getTextContent().trim();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (value != null) {
			cache.put(cacheKey, value);
		}
		return value;
	}
}
