/*
 * Holds one row of the recent-sessions list: the other user, their name and avatar, the last
 * message's id, content and media, its date and read state, and the scene. equals and hashCode
 * make a set or list treat two rows as the same session when they share the other user's id and
 * scene. The prepared SpannableString is not serialized.
 */
package com.jh.contact.domain;

import android.text.SpannableString;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * A recent session: the last message with one other user in one scene.
 */
public class NewlyContactsDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginUserId;
	/**
	 * The key of the session together with sceneType. A null or empty value matches no other row.
	 */
	private String othersideuserid;
	private String name;
	private String headsculpture;
	private Date date;
	private boolean read;
	private String msgId;
	private String msgContent;
	private String sound;
	private String img;
	private String url;
	private int msgType;
	private int type;
	private String sceneType;
	/**
	 * transient, so it is skipped by Java serialization and is null after deserialization. It must
	 * be built again from msgContent.
	 */
	private transient SpannableString spannableString;

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getOthersideuserid() {
		return othersideuserid;
	}

	public void setOthersideuserid(String othersideuserid) {
		this.othersideuserid = othersideuserid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadsculpture() {
		return headsculpture;
	}

	public void setHeadsculpture(String headsculpture) {
		this.headsculpture = headsculpture;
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

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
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

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	/**
	 * One session per other user and scene.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NewlyContactsDto) {
			NewlyContactsDto other = (NewlyContactsDto) obj;
			// The id must be non-empty and equal on both sides. TextUtils.equals treats two null
			// scenes as equal. For example, ("u1", "2") equals ("u1", "2") but not ("u1", "3"),
			// and ("", "2") equals nothing.
			return !TextUtils.isEmpty(othersideuserid) && othersideuserid.equals(other.othersideuserid)
					&& TextUtils.equals(sceneType, other.sceneType);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Only the id is hashed, which stays consistent with equals. Rows with the same id and
		// different scenes share a hash but are unequal.
		return othersideuserid == null ? 0 : othersideuserid.hashCode();
	}
}
