/*
 * Loads a page of stored chat messages between the current user and another user in one scene from
 * the local database, prepares face text for display, and hands the list to the callback. Errors
 * in doTask are only printed, and success passes chatMessages even when it is still null.
 */
package com.jh.contact.task;

import android.text.SpannableString;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.exception.JHException;

import java.util.Date;
import java.util.List;

public class LoadMoreTask extends BaseTask {
	private String userId;
	private Date date;
	private int pageSize;
	private List<ChatMsgEntity> chatMessages;
	private ICallBack<List<ChatMsgEntity>> callBack;
	private String sceneType;
	public LoadMoreTask(String userId,String sceneType, Date date, int pageSize,ICallBack<List<ChatMsgEntity>> callBack){
		this.date = date;
		this.pageSize = pageSize;
		this.userId = userId;
		this.callBack = callBack;
		this.sceneType = sceneType;
	}
	@Override
	public void doTask() throws JHException {
		try {
			chatMessages =  ContactDetailHelper.getInstance(AppSystem.getInstance().getContext())
			.queryAdviewsChatMsg(ContextDTO.getCurrentUserId(),userId,sceneType, date, pageSize);
			if (null != chatMessages) {
				
				for (ChatMsgEntity chatMsgEntity : chatMessages) {
					String message = chatMsgEntity.getMessage();
					// Both brackets anywhere in the text are enough; their order is not checked,
					// so ]x[ is also converted.
					if(message.contains("[")&&message.contains("]")){
						SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(AppSystem.getInstance().getContext(),	chatMsgEntity.getMessage());
						chatMsgEntity.setSpannableString(spannableString);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void success() {
		super.success();
		if(callBack!=null){
			callBack.success(chatMessages);
		}
	}
	
}
