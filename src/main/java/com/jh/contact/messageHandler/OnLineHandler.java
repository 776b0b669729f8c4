/*
 * Turns an online-user answer into an OnLineDTO and hands it, with the stored context, to the
 * registered IOnLineCallback. A single OnLineDTO is created on first use and reused for every
 * later answer, so the ret flag and user list the callback received are overwritten by the next
 * answer.
 */
package com.jh.contact.messageHandler;

import android.content.Context;

import com.jh.common.bean.OnLineDTO;
import com.jh.common.bean.OnLineUserDTO;
import com.jh.contact.messageHandler.messagecallback.IOnLineCallback;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 在线回调
 */
public class OnLineHandler {
	private OnLineDTO lineDTO;
	private IOnLineCallback iOnLineCallback;
	private Context context;
	private static OnLineHandler instance;

	private OnLineHandler() {
		
	}

	public static OnLineHandler getInstance() {
		if (instance == null) {
			instance = new OnLineHandler();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setIOnLineCallback(IOnLineCallback iOnLineCallback) {
		this.iOnLineCallback = iOnLineCallback;
	}

	public void process(String appid, String ret, String userids) {
		// With no callback registered, the packet is not parsed at all.
		if (iOnLineCallback != null) {
			if(lineDTO == null){
				lineDTO = new OnLineDTO();
			}
			lineDTO.setRet(StringToBoolean(ret));
			getUserids(lineDTO, userids);
			iOnLineCallback.hasAdvertisement(context, lineDTO);
		}
	}

	private boolean StringToBoolean(String string) {
		// Only "1" after trimming is true; null, "0" and "true" are false.
		if(string != null && string.trim().equals("1")){
			return true;
		}
		return false;
	}

	private void getUserids(OnLineDTO lineDTO, String string) {
		// A null userids string leaves the previous list in place.
		if(string != null){
			if(lineDTO.getUserids() == null){
				lineDTO.setUserids(new ArrayList<OnLineUserDTO>());
			}
			// The list is cleared before parsing, so it holds only the current answer; on a parse
			// error it keeps the entries added before the failing one.
			lineDTO.getUserids().clear();
			try {
				JSONArray array = new JSONArray(string);
				for(int i = 0 ; i < array.length(); i++){
					JSONArray jsonArray = array.getJSONArray(i);
					// Each entry is a two-element array, such as ["id",6385031]: the string at
					// index 0 and the long at index 1 go to the OnLineUserDTO constructor.
					lineDTO.getUserids().add(new OnLineUserDTO(jsonArray.getString(0), jsonArray.getLong(1)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

}
