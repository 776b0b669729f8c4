/*
 * Carries one chat message between sender and message center as JSON. It holds the sender's id,
 * name and icon, the message text and id, the type, date, sound length, link, picture, scene and
 * square. It is plain data with a getter and setter for each field.
 */
package com.jh.contact.domain;

/**
 * One chat message as it travels through the message center, as JSON.
 */
public class MessageBody {
	private String fromid;
	private String userName;
	private String iconPath;
	private String message;
	private String msgId;
	private int type;
	/**
	 * A number rather than a Date, unlike the DTOs built for display.
	 */
	private long date;
	/**
	 * Stays 0 unless set, for example for a message that is not a sound.
	 */
	private int soundtime;
	private String url;
	private String imageUrl;
	private String sceneType;
	/**
	 * Null for messages that do not belong to a square.
	 */
	private String squareId;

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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getSoundtime() {
		return soundtime;
	}

	public void setSoundtime(int soundtime) {
		this.soundtime = soundtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}
}
