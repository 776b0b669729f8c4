package com.jinher.gold.message;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jinher.gold.controller.NewEarnGoldMethodMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gold messages among the news business messages: a new way to earn gold lights the gold
 * button's red point.
 */
public class GoldMessageHandler {
	public void handleMessage(MessagePacket packet) {
		for (JHMessage message : packet.getMessages()) {
			try {
				JSONObject json = new JSONObject(message.getContent());
				// Content without GoldEarnId is skipped; content that is not a JSON object throws
				// and is caught below.
				if (json.has("GoldEarnId")) {
					NewEarnGoldMethodMessageManager.getManager(AppSystem.getInstance().getContext())
							.addNoUserEarn(json.getString("GoldEarnId"));
				}
			} catch (JSONException e) {
				// not a gold message
			}
		}
	}
}
