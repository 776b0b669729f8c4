/*
 * Holds one chat message for display and storage: its text, sender, times, media paths and two
 * separate send-state fields. The spans and the bitmap are transient, so both come back null after
 * deserialization while everything else, including the attached ContactDTO, is kept. clone() is
 * Object's shallow copy, so the Date, ContactDTO and other references are shared between the
 * copies. equals treats two entries as the same message when both msgid and date match.
 */
package com.jh.contact.domain;

import android.graphics.Bitmap;
import android.text.SpannableString;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Date;

public class ChatMsgEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = 944509779525267452L;

	// 发送中
	public static final int UPLOADING = 0;
	// 发送成功
	public static final int SUCCESS = 1;
	// 发送失败
	public static final int FAIL = 2;

	public static final int TYPE_COMMON = 1;
	public static final int TYPE_AD = 2;
	private boolean isRead = false;
	private String uploadGuid;
	private String msgid;
	private String message;
	/**
	 * The send state: SUCCESS, FAIL or UPLOADING; a received message is SUCCESS. isComMeg() checks
	 * for SUCCESS.
	 */
	private int isComMeg = 1;
	/**
	 * Defaults to 0, which matches neither TYPE_COMMON nor TYPE_AD.
	 */
	private int type;
	private int soundTime;
	private boolean isOurSelf = false;
	private boolean isPlay = false;// 标记是否正在播放
	private Date date;
	/**
	 * Kept apart from date; equals compares only date, never this text.
	 */
	private String dateChar;
	private String userid;
	/**
	 * Not serialized: the spans are made again from the message when it is shown.
	 */
	private transient SpannableString spannableString;// 处理表情
	private boolean isShow;// 标记是否显示消息提示会话框
	private String img;
	private String url;
	/**
	 * Held softly so the bitmap can be reclaimed under memory pressure; get() may return null even
	 * after it was set. Not serialized, like the spans.
	 */
	private transient SoftReference<Bitmap> messageImage;
	// 消息类型
	private int messageType = 1;
	// 发送状态
	private int status = 0;
	private String localPath;
	// 消息表里面需要使用的字段
	private String sceneType = "";// 场景类型

	/**
	 * Serialized along with the message, since ContactDTO is Serializable.
	 */
	private ContactDTO contactDTO;

	public String getUploadGuid() {
		return uploadGuid;
	}

	public void setUploadGuid(String uploadGuid) {
		this.uploadGuid = uploadGuid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * True only when the state is SUCCESS (1); UPLOADING (0) and FAIL (2) give false. Because the
	 * field starts at 1, a new entity reports true until setComMeg changes it.
	 */
	public boolean isComMeg() {
		return isComMeg == SUCCESS;
	}

	public int getComMeg() {
		return isComMeg;
	}

	public ContactDTO getContactDTO() {
		return contactDTO;
	}

	public void setContactDTO(ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	/**
	 * No range check: any value other than 1, for example 3, makes isComMeg() return false.
	 */
	public void setComMeg(int isComMsg) {
		this.isComMeg = isComMsg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public boolean isOurSelf() {
		return isOurSelf;
	}

	public void setOurSelf(boolean isOurSelf) {
		this.isOurSelf = isOurSelf;
	}

	// 是否已读
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	/**
	 * After deserialization the reference itself is null, not an empty SoftReference, so callers
	 * must null-check it before calling get().
	 */
	public SoftReference<Bitmap> getMessageImage() {
		return messageImage;
	}

	public void setMessageImage(SoftReference<Bitmap> messageImage) {
		this.messageImage = messageImage;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateChar() {
		return dateChar;
	}

	public void setDateChar(String dateChar) {
		this.dateChar = dateChar;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Null after deserialization or before it is first set; it has to be rebuilt from message.
	 */
	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// 消息类型
	public int getMessageType() {
		// Starts at 1, the same value as CHAT_MSG_TYPE_TEXT.
		return messageType;
	}

	// 消息类型
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	// 发送状态
	public int getStatus() {
		// Starts at 0, the value of UPLOADING. This field is independent of isComMeg, and
		// isComMeg() does not read it.
		return status;
	}

	// 发送状态
	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	// 场景类型
	public String getSceneType() {
		// Starts as an empty string rather than null.
		return sceneType;
	}

	// 场景类型
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public static final int CHAT_MSG_TYPE_TEXT = 1;// 文字聊天内容
	public static final int CHAT_MSG_TYPE_AUDIO = 2;// 语音聊天内容
	public static final int CHAT_MSG_TYPE_PIC = 3;// 图片消息
	public static final int CHAT_MSG_TYPE_INITDATA = 4;// 加载历史记录
	public static final int CHAT_MSG_TYPE_JOIN_QUIT = 10;
	
	//ChatMsgEntity 要实现clone，需要重写此方法
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields one by one, so changing the copy's Date through setTime also
		// changes this entity's date.
		return super.clone();
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ChatMsgEntity){
			ChatMsgEntity msgEntity = (ChatMsgEntity) obj;
			// Example: msgid "a" on both sides with two distinct Date objects holding the same
			// millis gives true, because compareTo compares time values. The same msgid with
			// either date null, or a null msgid here, gives false, even when compared with itself.
			if(this.msgid != null && this.msgid.equals(msgEntity.getMsgid()) && this.date != null && msgEntity.date != null && this.date.compareTo(msgEntity.date) == 0){
				return true;
			}
		}
		return false;
	}
}
