/*
 * Singleton wrapper for advertiser sessions and chat messages over NewlyContactsHelper and
 * ContactDetailHelper. It takes the context from AppSystem on every call and holds none itself.
 */
package com.jh.market.db;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.List;

/**
 * The advertiser sessions and messages in the contact tables.
 */
public class AdvertisiterDBOperator {
	private static AdvertisiterDBOperator instance;

	public static synchronized AdvertisiterDBOperator getInstance() {
		if (instance == null) {
			instance = new AdvertisiterDBOperator();
		}
		return instance;
	}

	private Context context() {
		return AppSystem.getInstance().getContext();
	}

	/**
	 * Returns null, not an empty list, when the query throws, so callers must tell the two apart.
	 */
	public List<NewlyContactsDto> getAdvertisiters(String userId, String sceneType) {
		try {
			return NewlyContactsHelper.getInstance(context()).queryAdviewsList(userId, sceneType);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Deletes one advertiser's session and its messages.
	 */
	public void deleteAdviewsListItemContent(String userId, String fromId, String sceneType) {
		// A failure deleting the session is printed and the messages are still deleted; a failure
		// deleting the messages is not caught.
		try {
			NewlyContactsHelper.getInstance(context()).delete(userId, fromId, sceneType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ContactDetailHelper.getInstance(context()).deleteother(userId, fromId, sceneType);
	}

	public void updateAdviewsListStatus(NewlyContactsDto session) {
		// Exceptions from the update reach the caller.
		NewlyContactsHelper.getInstance(context()).updateAdviewsList(session);
	}

	public void updateChatMsgItemStatus(ChatMsgEntity entity) {
		// A null entity is skipped.
		if (entity != null) {
			ContactDetailHelper.getInstance(context()).updateChatMsgItemStatus(entity);
		}
	}
}
