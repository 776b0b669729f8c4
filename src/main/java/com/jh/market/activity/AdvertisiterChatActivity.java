package com.jh.market.activity;

import android.os.Bundle;

import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.task.ICallBack;
import com.jh.contact.view.ContactDetailView;
import com.jh.market.R;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.market.entity.GoldSubLedgerReqDTO;
import com.jh.market.task.GoldSubLedgerTask;
import com.jh.market.task.ReplyAdTask;

/**
 * The chat with one advertiser: the contact chat, whose sent messages (text, voice and pictures,
 * these with their uploaded links) also go to the ad service as replies of their kind, and whose
 * opening asks the gold that reading the message earns.
 */
public class AdvertisiterChatActivity extends ContactDetailActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry the ContactDTO extra, or onCreate throws. Its msgId ties both the
		// replies and the gold to this ad.
		final ContactDTO advertiser = (ContactDTO) getIntent().getSerializableExtra("ContactDTO");
		((ContactDetailView) findViewById(R.id.contactdetail)).getMsgAdapter().setSentListener(
				new ChatMsgAdapter.SentListener() {
					@Override
					public void sent(ChatMsgEntity entity) {
						// Pictures go as PIC, voice as VIDEO, and everything else as TEXT.
						int type = entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC ? ReplyAdTask.PIC
								: entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO ? ReplyAdTask.VIDEO : ReplyAdTask.TEXT;
						// One reply for each message the adapter reports as sent.
						excuteTask(new ReplyAdTask(new AdReplyReqDTO(AppSystem.getInstance().getAppId(),
								ContextDTO.getCurrentUserId(), advertiser.getMsgId(), entity.getMessage(), type), entity,
								null));
					}
				});
		// Asked on every onCreate, so a recreated screen asks again.
		excuteTask(new GoldSubLedgerTask(new GoldSubLedgerReqDTO(AppSystem.getInstance().getAppId(),
				ContextDTO.getCurrentUserId(), advertiser.getMsgId()), new ICallBack<Integer>() {
			@Override
			public void success(Integer count) {
				BaseToastV.getInstance(AdvertisiterChatActivity.this).showToastShort("获得" + count + "金币");
			}

			// A failure shows nothing.
			@Override
			public void fail(Integer count) {
			}
		}, null));
	}
}
