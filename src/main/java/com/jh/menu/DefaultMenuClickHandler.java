package com.jh.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens what a menu item names: a screen of the app, or its address in the browser.
 */
public class DefaultMenuClickHandler {
	/**
	 * @return whether the item opened something
	 */
	public boolean click(Context context, JHMenuItem item) {
		if (!TextUtils.isEmpty(item.getActivity())) {
			try {
				Intent intent = new Intent(context, Class.forName(item.getActivity()));
				// NEW_TASK is needed because the context need not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(item.getURL())) {
			gotoBrowers(item, context);
			return true;
		}
		return false;
	}

	public void gotoBrowers(JHMenuItem item, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getURL()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
