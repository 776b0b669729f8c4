/*
 * Describes one contact by id, name, icon path, account, scene, display name, position, location
 * and a normal-contact flag. Several accessors use names that differ from their fields:
 * getUrl/setUrl use userIconPath, getName/setName use userName, and getSceneType/setSceneType use
 * sceneId. equals looks only at userId and ignores the other fields.
 */
package com.jh.contact.domain;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 新的联系人
 */
public class ContactDTO implements Serializable {
	private static final long serialVersionUID = 2836210118080217304L;
	//是否是正常的联系人
	private boolean isNormal ;
	//联系人ID
	private String userId;
	//联系人名字
	private String userName;
	//联系人头像
	private String userIconPath;
	//消息ID
	private String msgId;
	//联系人账户
	private String userAccount;
	//场景ID
	private String sceneId;
	//场景的显示名
	private String displayName;
	//职位
	private String position;
	//地址
	private String location;
	
	public String getUserid() {
		return userId;
	}
	public void setUserid(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return userName;
	}
	public void setName(String userName) {
		this.userName = userName;
	}
	/**
	 * Returns the icon path stored in userIconPath, not a web address field.
	 */
	public String getUrl() {
		return userIconPath;
	}
	public void setUrl(String userIconPath) {
		this.userIconPath = userIconPath;
	}
	public boolean isNormal() {
		return isNormal;
	}
	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}
	
	
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	/**
	 * Reads sceneId. ContactSceneDTO passes its SceneId in through setSceneType.
	 */
	public String getSceneType() {
		return sceneId;
	}
	public void setSceneType(String sceneType) {
		this.sceneId = sceneType;
	}

	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	
	@Override
	public String toString() {
		// Prints only four fields; account, scene, display name, position and location are left
		// out.
		return "ContactDTO [isNormal=" + isNormal + ", userId=" + userId
				+ ", userName=" + userName + ", userIconPath=" + userIconPath
				+ "]";
	}
	//按userId判断是否为同一联系人
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ContactDTO){
			ContactDTO contactDTO = (ContactDTO) obj;
			// A null or empty userId on this side gives false, even when the object is compared
			// with itself; for example, two contacts with userId "u1" are equal whatever their
			// names.
			if(!TextUtils.isEmpty(userId) && userId.equals(contactDTO.getUserid())){
				return true;
			}
		}
		return false;
	}
	
}
