/*
 * Describes one scene by its Id and Name, with two per-scene flags: whether the user head images
 * were already fetched and whether the scene was read. The accessors call Id the scene type. Two
 * scenes are equal when their Ids match.
 */
package com.jh.contact.domain;

import android.text.TextUtils;

import java.io.Serializable;

public class SceneDTO implements Serializable {

	private static final long serialVersionUID = 2332002479388517139L;
	private String Id;
	private String Name;
	//是否已经查询过用户头像
	private boolean hasGetUserHead;
	//是否已读
	private boolean isRead;
	
	public String getSceneType() {
		return Id;
	}
	public void setSceneType(String sceneType) {
		this.Id = sceneType;
	}
	public String getSceneName() {
		return Name;
	}
	public void setSceneName(String sceneName) {
		this.Name = sceneName;
	}
	
	public boolean isHasGetUserHead() {
		return hasGetUserHead;
	}
	public void setHasGetUserHead(boolean hasGetUserHead) {
		this.hasGetUserHead = hasGetUserHead;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	//按场景Id判断是否为同一场景
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof SceneDTO){
			SceneDTO dto = (SceneDTO) obj;
			// Reads dto.Id directly, without a getter. A null or empty Id on this side gives
			// false, even when the object is compared with itself.
			if(!TextUtils.isEmpty(Id) && Id.equals(dto.Id)){
				return true;
			}
		}
		return false;
	}
}
