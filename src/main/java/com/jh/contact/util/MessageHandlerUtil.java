/*
 * Takes batches of incoming chat messages from the socket callback and turns each one into a
 * MessageBody. It flags each message's scene as unread, notifies MessageControler observers and
 * then queues database writes for both the recent-contact sessions and the chat history.
 * registerHandler must run before messages arrive, because it stores the Context that the callback
 * and saveData read. It also installs contactCallBack on InitHandlerInstance. Background work goes
 * through the shared ConcurrenceExcutor.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.messageHandler.ContactHandler;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.MessageControler;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageHandlerUtil{
	/**
	 * Created eagerly, so every caller of getInstance shares this one object, its context and its
	 * callback.
	 */
	private static MessageHandlerUtil instance = new MessageHandlerUtil();
    private Context                   mContext;
    private DefaultMessageHandler defaultMessageHandler = new DefaultMessageHandler() {
        
    };
    
    /**
     * Receives raw payloads; empty data is ignored, and payloads that do not start with "[" are
     * dropped without any notice.
     */
    private ContactHandler.ContactCallBack contactCallBack = new ContactHandler.ContactCallBack() {
        
		@Override
		public void Call(String data, String touid, String sendTime) {
			if (!TextUtils.isEmpty(data)) {
				// A fixed two-character sequence is replaced with a space before the text is
				// parsed as JSON.
				String datas = data.replaceAll("\ufffd6\ufffd2", " ");
				if (datas.startsWith("[")) {
					try {
						JSONArray batches = new JSONArray(datas);
						final List<MessageBody> bodys = new LinkedList<MessageBody>();
						if (batches.length() > 0) {
							// The new-message flag is set once per non-empty batch, for the
							// current user, before any item is parsed.
							AdvertiseSetting.getInstance(mContext).setHasNewMessage(ContextDTO.getCurrentUserId(), true);
							// Only the first inner array of the batch is read; any further arrays
							// in the outer array are ignored.
							JSONArray array = batches.getJSONArray(0);
							for (int i = 0; i < array.length(); i++) {
								String item = array.getString(i);
								final MessageBody messageBody = GsonUtil.parseMessage(item, MessageBody.class);
								// The receive time overwrites any date in the payload, so saved
								// sessions and entities carry the local arrival time.
								messageBody.setDate(new Date().getTime());
								if(TextUtils.isEmpty(messageBody.getSceneType())){
									messageBody.setSceneType(Constants.SCENE_TYPE_CONTACT);
								}
								if("system_msg".equals(messageBody.getSceneType())){
									messageBody.setFromid("system_msg");
								}
								bodys.add(messageBody);
								// Each message queues its own unread update, so a batch of three
								// messages to one scene queues three identical updates.
								excutor.appendTask(new BaseTask() {
									
									@Override
									public void doTask() throws JHException {
										SceneDBHelper.getInstance(AppSystem.getInstance().getContext()).updateRead(messageBody.getSceneType(), false);
									}
								});
							}
						}  
						// The callback ignores its argument and passes the full list on, so
						// observers and saveData see every parsed message, in the order they were
						// parsed.
						ContactDetailHelper.getInstance(AppSystem.getInstance().getContext()).hasRepeatMsg(bodys,new QueryCallBack() {
							
							@Override
							public void finish(Object o) {
								MessageControler.getInstance().notifyObservers(bodys);
								saveData(bodys);
							}
						});
					} catch (JSONException e) {
						// A parse failure part way through drops the whole batch from notify and
						// save, but unread updates already queued for earlier items still run.
						e.printStackTrace();
					}
				}
			
			}
		}
	};
	
	private ConcurrenceExcutor excutor;
	
	public final static  int SAVE_DB_OK = 0x111;
	
    private MessageHandlerUtil(){
    	excutor = ConcurrenceExcutor.getInstance();
    }
    
    public static MessageHandlerUtil getInstance(){
        return instance;
    }
    
    /**
     * Removes only the socket handler; the contact callback set by registerHandler stays
     * installed.
     */
    public void unregisterHandler(Context context) {
        SocketApi.getInstance(context).remove(defaultMessageHandler);
    }
    
    public void registerHandler(Context context) {
    	mContext = context;
        InitHandlerInstance.getInstance().setContactCallback(contactCallBack);
        SocketApi.getInstance(context).add(defaultMessageHandler);
    }

	public ContactHandler.ContactCallBack getContactCallBack() {
		return contactCallBack;
	}
	
	/**
	 * Builds one session and one chat entity per message, keeping the list order. It then queues
	 * the session insert ahead of the chat-detail task; insert errors are printed and do not stop
	 * the second task.
	 */
	synchronized private void saveData(List<MessageBody> messageBody){
		final List<ChatMsgEntity> chatMsgEntity = new ArrayList<ChatMsgEntity>();
		 final List<NewlyContactsDto> sessions = new ArrayList<NewlyContactsDto>();
		 for(MessageBody body : messageBody){
			 sessions.add(initSession(body));
			 chatMsgEntity.add(initChatMsgEntity(body));
		 }
		 excutor.appendTask(new BaseTask() {
			 
			 @Override
			 public void doTask() throws JHException {
				 try {
					 NewlyContactsHelper.getInstance(mContext).insert(sessions);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 });
		 excutor.appendTask(new ContactDetailThread(chatMsgEntity,AppSystem.getInstance().getContext()));
	}
	
	/**
	 * The sender becomes the attached ContactDTO, while the entity's user id is the logged-in
	 * user. The entity is marked incoming, successfully delivered and unread.
	 */
	private ChatMsgEntity initChatMsgEntity(MessageBody body){
		ContactDTO dto = new ContactDTO();
		dto.setUserid(body.getFromid());
		dto.setName(body.getUserName());
		dto.setSceneType(body.getSceneType());
		dto.setUrl(body.getIconPath());
		ChatMsgEntity msg = new ChatMsgEntity();
		msg.setDate(new Date(body.getDate()));
		msg.setUrl(body.getUrl());
		msg.setImg(body.getImageUrl());
		msg.setMessage(body.getMessage());
		msg.setUserid(ContextDTO.getCurrentUserId());
		msg.setType(body.getType());
		msg.setOurSelf(false);
		msg.setComMeg(ChatMsgEntity.SUCCESS);
		msg.setRead(false);
		msg.setContactDTO(dto);
		msg.setMsgid(body.getMsgId());
		msg.setSoundTime(body.getSoundtime());
		msg.setSceneType(body.getSceneType());
		return msg;
	}
	
	/**
	 * Produces the unread recent-contact row for the sender, owned by the logged-in user.
	 */
	private NewlyContactsDto initSession(MessageBody body){
		NewlyContactsDto session = new NewlyContactsDto();
		session.setRead(false);
		session.setOthersideuserid(body.getFromid());
		session.setHeadsculpture(body.getIconPath());
		session.setName(body.getUserName());
		session.setDate(new Date(body.getDate()));
		int type = body.getType();
		String msg = body.getMessage();
		// Only texts, voices and pictures fill a content field; any other type stores just the type
		// with no text, sound or image.
		if (type == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
			session.setMsgContent(msg);
		} else if (type == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
			session.setSound(msg);
		} else if (type == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
			session.setImg(msg);
		}
		session.setMsgType(type);
		session.setLoginUserId(ContextDTO.getCurrentUserId());
		session.setSceneType(body.getSceneType());
		return session;
	}
}
