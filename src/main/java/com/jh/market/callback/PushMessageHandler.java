/*
 * Singleton receiver for advertiser push messages. registerPushMessage keeps the application
 * context and registers with MessageClient. From then on, each message in a packet is parsed,
 * given defaults, written to the session and chat tables, passed to MessageManager's handlers and
 * raised as a notification. After unregisterPushMessage the context is null and packets are
 * dropped.
 */
package com.jh.market.callback;

import android.content.Context;
import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.Constants;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.activity.MarketMainActivity;
import com.jh.util.GsonUtil;

import java.util.Date;

/**
 * The advertiser messages of the message center, as configure.xml routes them: each is stored,
 * handed to the open screens and shown as a notification.
 */
public class PushMessageHandler extends DefaultMessageHandler {
	private static PushMessageHandler instance;
	private Context context;

	public static synchronized PushMessageHandler getInstance() {
		if (instance == null) {
			instance = new PushMessageHandler();
		}
		return instance;
	}

	public void registerPushMessage(Context context) {
		// The application context is kept so the singleton holds no activity.
		this.context = context.getApplicationContext();
		// Notifications built by NotificationUtilAdviews are pointed at MarketMainActivity.
		NotificationUtilAdviews.marketMainActivity = MarketMainActivity.class;
		MessageClient.getInstance().regeditHandler(this.context, this);
	}

	public void unregisterPushMessage(Context context) {
		MessageClient.getInstance().unregeditHandler(context, this);
		this.context = null;
	}

	@Override
	public void handleMessage(MessagePacket packet) {
		// Packets that arrive before registration or after unregistering are ignored.
		if (context == null) {
			return;
		}
		for (JHMessage message : packet.getMessages()) {
			AdvertiseMessageDto dto = GsonUtil.parseMessage(message.getContent(), AdvertiseMessageDto.class);
			dto.setLoginUserId(ContextDTO.getCurrentUserId());
			// Missing fields get defaults: the push message's own id, the advertiser scene type,
			// and the time of arrival.
			if (TextUtils.isEmpty(dto.getMsgid())) {
				dto.setMsgid(message.getId());
			}
			if (TextUtils.isEmpty(dto.getSceneType())) {
				dto.setSceneType(Constants.SCENE_TYPE_AD);
			}
			if (dto.getDate() == null) {
				dto.setDate(new Date());
			}
			// Stored before the handlers are told, so a handler that reads the tables already
			// finds this message.
			NewlyContactsHelper.getInstance(context).insertAdviewsList(dto);
			ContactDetailHelper.getInstance(context).insertAdviewsChatMsg(dto);
			MessageManager.getInstance().notifyHandlers(dto);
			NotificationUtilAdviews.getInstance().showNotification(dto);
		}
	}
}
