package com.jh.market.callback;

import android.view.View;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.model.db.SceneDBHelper;

import android.database.Cursor;

/**
 * The home's contacts button: hears new contact messages, and asks on resume whether a scene is
 * unread (View.VISIBLE) or not (View.GONE).
 */
public abstract class IContactRemindCallback {
	public abstract void hasNewMessage(int visible);

	public int onResumeCallback() {
		Cursor cursor = SceneDBHelper.getInstance(AppSystem.getInstance().getContext()).getReadableDatabase()
				.rawQuery("select scene_type from contact_scene where isread = 0", null);
		try {
			return cursor.getCount() > 0 ? View.VISIBLE : View.GONE;
		} finally {
			cursor.close();
		}
	}
}
