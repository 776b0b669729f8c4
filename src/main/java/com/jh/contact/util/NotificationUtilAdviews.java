/*
 * Shows one status-bar notification for incoming chat and ad messages, and keeps a running list of
 * those messages until cancelNotification clears it. Raw MessageBody objects are posted to a
 * main-looper Handler, converted to AdvertiseMessageDto and handed to showNotification. That
 * method compares the new message against the list to choose a title, text and target activity.
 * The Notification, Intent and manager are built lazily by init, and each is reused across calls.
 * Sound and vibration come from AdvertiseSetting and are reapplied whenever either setting
 * changes.
 */
package com.jh.contact.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationUtilAdviews {
    /**
     * Messages shown since the last cancelNotification; it stays null until init runs, and its
     * size is the count shown to the user.
     */
    private List<AdvertiseMessageDto> list;
    /**
     * Time of the last cancelAll. Starting at 0 makes the first showNotification cancel at once.
     */
    private long durationTime = 0;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Target activity used at start-up and when messages come from different scenes; it must be
     * set before init runs.
     */
    public static Class marketMainActivity = null;
    private Context mContext = AppSystem.getInstance().getContext();
    private PendingIntent mPendingIntent;

    private static NotificationUtilAdviews instance = new NotificationUtilAdviews();
    private Intent mIntent;
	private ConcurrenceExcutor excutor;
	private String adListActivity = "com.jh.market.activity.AdvertisiterListActivity";
	private String adChatActivity = "com.jh.market.activity.AdvertisiterChatActivity";

    public static NotificationUtilAdviews getInstance() {
        return instance;
    }

    /**
     * Bound to the main looper, so notifications built from the list overload are always updated
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	MessageBody mb = (MessageBody) msg.obj;
            showNotification(messageBody2AdvertiseMessageDto(mb));
        }
    };

    public void showNotification(AdvertiseMessageDto messageDto) {
        init();
        list.add(messageDto);
         // Existing notifications are cleared at most once every 5000 ms, but the list is not. A
         // message arriving 6 s after the last cancel clears the bar and resets the timer, and the
         // count still includes the older messages.
         if(System.currentTimeMillis() - durationTime >= 5000){
         	mNotificationManager.cancelAll();
         	durationTime = System.currentTimeMillis();
         }
        // The Intent object is shared, so this extra is overwritten for each message and other
        // extras stay from earlier calls.
        mIntent.putExtra("scene_type",messageDto.getSceneType());
        String itemTitle = messageDto.getUserName();
        // The flags are worked out from the messages listed since the last cancel. The loop stops
        // at the first mismatch. Scene is checked before contact, so a scene mismatch leaves
        // isFromSameContact untouched for that message.
		// 是不是来自于同一个场景下面的信息
		boolean isFromSameScene = true;
		// 是不是来自于同一个联系人
		boolean isFromSameContact = true;
        for(AdvertiseMessageDto dto : list){
        	String sceneType = dto.getSceneType();
        	String userId = dto.getFromid();
			if (!TextUtils.isEmpty(sceneType)
					&& !sceneType.equals(messageDto.getSceneType())) {
				isFromSameScene = false;
				break;
			}
			if (!TextUtils.isEmpty(userId)
					&& !userId.equals(messageDto.getFromid())) {
				isFromSameContact = false;
				break;
			}
        }
		// The count covers the whole list, so after three messages the text reads with 3.
		int numberMessage = list.size();
		String num = "您有" + numberMessage + "条新消息";
       
		String content;
		// Messages from mixed scenes open the market main activity with a generic title.
		if (!isFromSameScene) {
			// 如果是来自于不同的场景
			itemTitle = "新消息";
			content = num;
			mIntent.setClass(mContext, marketMainActivity);
		} else if (!isFromSameContact) {
			// 如果是同一个场景，不同的联系人
			itemTitle = "新消息";
			content = num;
			// The ad list screen is loaded by name; if that class cannot be found, the Intent
			// keeps whatever target it last had.
			if (Constants.SCENE_TYPE_AD.equals(messageDto.getSceneType())) {
				try {
					Class clazz = Class.forName(adListActivity);
					mIntent.setClass(mContext, clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mIntent.setClass(mContext, ContactActivity.class);
			}
        }else{
			// 如果是同一个场景，同一个联系人
        	ContactDTO dto = new ContactDTO();
        	dto.setName(messageDto.getUserName());
			dto.setUrl(messageDto.getIconPath());
			dto.setUserid(messageDto.getFromid());
			dto.setMsgId(messageDto.getMsgid());
			mIntent.putExtra("ContactDTO", dto);
			mIntent.setClass(mContext, ContactDetailActivity.class);
			if (Constants.SCENE_TYPE_AD.equals(messageDto.getSceneType())) {
				try {
					Class clazz = Class.forName(adChatActivity);
					mIntent.setClass(mContext, clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mIntent.setClass(mContext, ContactDetailActivity.class);
			}
			// This can be null when a text message has no body and no content entries.
			content = setSingleContactNotify(messageDto);
			// A sender without a name is shown under a fixed anonymous title.
			if (TextUtils.isEmpty(itemTitle)) {
				itemTitle = "匿名";
			}
		}
		// Request code 0 reuses the same PendingIntent slot; FLAG_UPDATE_CURRENT puts the newest
		// message's extras in it.
		mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.when = System.currentTimeMillis();
		mNotification.tickerText = content;
		mNotification.contentIntent = mPendingIntent;
		mNotification.extras.putCharSequence(Notification.EXTRA_TITLE, itemTitle);
		mNotification.extras.putCharSequence(Notification.EXTRA_TEXT, content);
		// Id 0 is always used, so each call replaces the single notification rather than adding a
		// new one.
		mNotificationManager.notify(0, mNotification);
	}

    /**
     * Audio and picture messages become fixed placeholders. Other types use the message body,
     * falling back to the first content entry's text, or to the picture placeholder when that text
     * is empty.
     */
    private String setSingleContactNotify(AdvertiseMessageDto message) {
        int type = message.getType();
        String receiveStr = message.getReceiveMsgbody();
        String text = null;
        if (type == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
            // 语音
            text = "[语音]";
        } else if (type == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
            // 图片
            text = "[图片]";
        } else {
            // The body wins whenever it is non-empty, and also when there are no content entries;
            // in that case an empty or null body is returned as is.
            if (!TextUtils.isEmpty(receiveStr) || message.getContent() == null
                    || message.getContent().isEmpty()) {
                text = receiveStr;
            } else {
                // Reached only when the message body is empty and the content list has an entry.
                AdvertiseMessageDto.MessageDetal detal = message.getContent().get(0);
                if (!TextUtils.isEmpty(detal.getText())) {
                    text = detal.getText();
                } else {
                    text = "[图片]";
                }
            }
        }
        return text;
    }

    /**
     * Each body becomes a separate handler message, so a batch of two triggers two notification
     * updates in order.
     */
    public void showNotification(List<MessageBody> entities) {
        for (MessageBody body : entities) {
            mHandler.sendMessage(mHandler.obtainMessage(0, body));
        }
    }

    private void saveNewlyContacts(final MessageBody messageBody) {
		excutor.appendTask(new BaseTask() {
			
			@Override
			public void doTask() throws JHException {
				try {
					mHandler.sendMessage(mHandler.obtainMessage(0,messageBody));
					mHandler.sendMessage(mHandler.obtainMessage(0,messageBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private ChatMsgEntity messageBody2ChatMsgEntity(MessageBody body) {
        ContactDTO dto = new ContactDTO();
        dto.setUserid(body.getFromid());
        dto.setName(body.getUserName());
        dto.setUrl(body.getIconPath());
        dto.setMsgId(body.getMsgId());

        ChatMsgEntity msg = new ChatMsgEntity();
        long time = body.getDate();
        Date dt = new Date();
        if (time > 0) {
            dt = new Date(time);
        }
        msg.setDate(dt);
        msg.setUserid(ContextDTO.getUserId());
        msg.setMessage(body.getMessage());
        msg.setType(body.getType());
        msg.setOurSelf(false);
        msg.setComMeg(ChatMsgEntity.SUCCESS);
        msg.setRead(false);
        msg.setContactDTO(dto);
        msg.setSoundTime(body.getSoundtime());
        msg.setSceneType(body.getSceneType());
        return msg;
    }

    /**
     * A date of zero or below is replaced by the current time, so a body with date 0 shows as
     * received now.
     */
    private AdvertiseMessageDto messageBody2AdvertiseMessageDto(MessageBody body) {
        AdvertiseMessageDto message = new AdvertiseMessageDto();
        message.setType(body.getType());
        message.setFromid(body.getFromid());
        message.setReceiveMsgbody(body.getMessage());
        message.setUserName(body.getUserName());
        message.setIconPath(body.getIconPath());
        message.setMsgid(body.getMsgId());
        message.setSoundtime(body.getSoundtime());
        long time = body.getDate();
        Date dt = new Date();
        if (time > 0) {
            dt = new Date(time);
        }
        message.setDate(dt);
        message.setSceneType(body.getSceneType());
        return message;
    }

    /**
     * Runs its setup only once, keyed on list being null. It fixes the Intent flags, the
     * from_notice extra, the icon and the notification flags, then loads the sound and vibration
     * settings.
     */
    private void init() {
        if (list == null) {
            list = new ArrayList<AdvertiseMessageDto>();
            excutor = ConcurrenceExcutor.getInstance();
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mIntent = new Intent();
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.setClass(mContext, marketMainActivity);
            mIntent.putExtra("from_notice", true);
            // This PendingIntent only holds the initial target; showNotification replaces it on
            // every message.
            mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);
            mNotification = new Notification();
            mNotification.icon = R.drawable.ic_launcher;
            changeNotificationInfo();
            // Both flags are kept: alert once, and cancel on tap.
            mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        }
    }

    /**
     * True only between the first shown message and the next cancelNotification.
     */
    public boolean isNotificationChatMsg() {
        return list != null && !(list.isEmpty());
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and clears.
     */
    public List<AdvertiseMessageDto> getNotificationChatMsgList() {
        return list;
    }

    /**
     * Does nothing before init. Clearing the list resets the count shown, but durationTime keeps
     * its old value.
     */
    public void cancelNotification() {
        if (list != null) {
            list.clear();
            mNotificationManager.cancelAll();
        }
    }

    /**
     * init runs first so the Notification exists; the icon applies from the next notify.
     */
    public void setNotificationIcon(int resid) {
        init();
        mNotification.icon = resid;
    }

    private boolean soundEnable = true;
    
    private boolean vibrateEnable = true;

    /**
     * Stores the choice first, because changeNotificationInfo reads the setting back rather than
     * taking the argument.
     */
    public void setNotificationSound(boolean sounable) {
        init();
        AdvertiseSetting.getInstance(mContext).setIsNotifySound(sounable);
        changeNotificationInfo();
    }

    public void setNotificationVibrate(boolean vibrateable) {
        init();
        AdvertiseSetting.getInstance(mContext).setIsNotifyVibrate(vibrateable);
        changeNotificationInfo();
    }

    /**
     * defaults is reset before the flags are added again, so a disabled option is dropped instead
     * of lingering from an earlier call.
     */
    private void changeNotificationInfo() {
        mNotification.defaults = 0;

        soundEnable = AdvertiseSetting.getInstance(mContext).isNotifySound();
        vibrateEnable = AdvertiseSetting.getInstance(mContext).isNotifyVibrate();
        if (soundEnable) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            mNotification.sound = null;
        }

        if (vibrateEnable) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            mNotification.vibrate = null;
        }
    }
}
