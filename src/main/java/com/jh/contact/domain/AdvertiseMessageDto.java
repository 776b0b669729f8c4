/*
 * Holds one advertiser message for display: who sent it and to which login user, its content
 * pieces, date, read state, status, type, sound length and scene. It is plain data with getters.
 * content, read and status have getters only, so nothing in this class fills them. Left unfilled,
 * they stay null, false and 0.
 */
package com.jh.contact.domain;

import java.util.Date;
import java.util.List;

/**
 * A message from an advertiser: its sender, its content pieces (text, picture, link) and how far
 * it was sent.
 */
public class AdvertiseMessageDto {
	/**
	 * One content piece holding a text, a picture and a link. It has no setters, so its values
	 * come only from code that writes the fields directly.
	 */
	public static class MessageDetal {
		private String text;
		private String img;
		private String url;

		public String getText() {
			return text;
		}

		public String getImg() {
			return img;
		}

		public String getUrl() {
			return url;
		}
	}

	private String loginUserId;
	private String fromid;
	private String userName;
	private String iconPath;
	private String msgid;
	/**
	 * May be null, since the class never sets it. Callers check it before iterating.
	 */
	private List<MessageDetal> content;
	private String receiveMsgbody;
	/**
	 * A Date here, whereas MessageBody carries its date as a long.
	 */
	private Date date;
	private boolean read;
	/**
	 * Keeps its default of 0, because nothing in the class assigns it.
	 */
	private int status;
	private int type;
	private int soundtime;
	private String sceneType;

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public List<MessageDetal> getContent() {
		return content;
	}

	public String getReceiveMsgbody() {
		return receiveMsgbody;
	}

	public void setReceiveMsgbody(String receiveMsgbody) {
		this.receiveMsgbody = receiveMsgbody;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
}
