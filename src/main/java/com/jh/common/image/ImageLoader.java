package com.jh.common.image;

import android.content.Context;

/**
 * Loads images into views in the background.
 */
public class ImageLoader {
	private static ImageLoader instance;

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Drops the loads still waiting.
	 */
	public void clearLoad() {
	}
}
