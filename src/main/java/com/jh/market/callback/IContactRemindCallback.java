package com.jh.market.callback;

import android.view.View;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;

import java.util.List;

/**
 * The home's contacts button: hears new contact messages, and asks on resume whether a scene is
 * unread (View.VISIBLE) or not (View.GONE). The scenes are read on the database worker: resume
 * gets the state last read, and a change is told through hasNewMessage.
 */
public abstract class IContactRemindCallback {
	/**
	 * The database worker's callback writes this and onResumeCallback reads it, so it is volatile.
	 */
	private volatile int unread = View.GONE;

	public abstract void hasNewMessage(int visible);

	public int onResumeCallback() {
		SceneDBHelper.getInstance(AppSystem.getInstance().getContext()).getAllScenes(new QueryCallBack<List<SceneDTO>>() {
			@Override
			public void finish(Object result) {
				int now = View.GONE;
				// One unread scene is enough for VISIBLE; an empty list leaves GONE.
				for (SceneDTO scene : getData()) {
					if (!scene.isRead()) {
						now = View.VISIBLE;
					}
				}
				if (now != unread) {
					unread = now;
					hasNewMessage(now);
				}
			}
		});
		// This is the state from the previous read. The query just started reports later through
		// hasNewMessage, and only on a change.
		return unread;
	}
}
