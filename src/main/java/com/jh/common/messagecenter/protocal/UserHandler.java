/*
 * Handles user messages: after MessageHandler.process builds the packet, each message's JSON
 * content is read for its Code field. User_UpPwd and User_Reg parse the content as UserMessageDto,
 * show a toast, start an asynchronous login with the account and password it carries, and post a
 * notification. User_Feedback passes the feedback id and submit date to the registered
 * IFeedbackCallback when feedback messages are enabled and the current time is within the
 * notification window. The packet from the base class is returned whatever the codes were.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.common.bean.FeedbackMessageDTO;
import com.jh.common.login.LoginTask;
import com.jh.common.login.bean.UserMessageDto;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.test.R;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户消息
 */
public class UserHandler extends MessageHandler {

	private Context context;
	private IFeedbackCallback feedbackCallback;
	
	public UserHandler(Context context){
		this.context = context;
	}

	/**
	 * @param feedbackCallback 客服消息回调
	 */
	public void setFeedbackCallback(IFeedbackCallback feedbackCallback) {
		this.feedbackCallback = feedbackCallback;
	}

	@Override
	public MessagePacket process(List<String> msgids, List<List> msgs,
			String appId, String msgType) {
		MessagePacket message = super.process(msgids, msgs, appId, msgType);
		// One LoginTask serves every message in the packet.
		final LoginTask loginTask = new LoginTask(context);

		if (message != null && message.getMessages() != null
				&& message.getMessages().size() > 0) {
			for (JHMessage msg : message.getMessages()) {
				try {
					// Content that is not JSON or lacks Code throws JSONException, which is
					// printed; only that message is skipped and the loop goes on.
					JSONObject obj = new JSONObject(msg.getContent());
					String code = obj.getString("Code");
					if (!TextUtils.isEmpty(code)) {
						if (code.equalsIgnoreCase("User_UpPwd")) {
							UserMessageDto userM = GsonUtil.parseMessage(
									msg.getContent(), UserMessageDto.class);
							String title = context.getString(R.string.password_findback);
							BaseToastV.getInstance(context).showToastLong(
									context.getString(R.string.password_reset_success));
							loginTask.defaultAsyncLogin(userM.getAccount(),
									userM.getPwd());
							NotifyManager.getManager().displayNotifyMessage(
									title, userM.getMessage());
						} else if (code.equalsIgnoreCase("User_Reg")) {
							UserMessageDto userM = GsonUtil.parseMessage(
									msg.getContent(), UserMessageDto.class);
							String title = context.getString(R.string.account_register);
							// IsRegistered 1 shows the re-registration toast, any other non-empty
							// value the success toast, and an empty value none; login and
							// notification run in every case.
							if(!TextUtils.isEmpty(userM.getIsRegistered())){
								if(userM.getIsRegistered().equalsIgnoreCase("1")){
									BaseToastV.getInstance(context).showToastLong(
											context.getString(R.string.register_reset));
								}else{
									BaseToastV.getInstance(context).showToastLong(
											context.getString(R.string.register_success));
								}
							}
							
							loginTask.defaultAsyncLogin(userM.getAccount(),
									userM.getPwd());
							NotifyManager.getManager().displayNotifyMessage(
									title, userM.getMessage());
						}else if (code.equalsIgnoreCase("User_Feedback") && MesReceiveControlPre.getInstance(context).isFeedbackMessageEnable() && MesReceiveControlPre.getInstance(context).isInNotificationTime()) {
							if(feedbackCallback != null){
								FeedbackMessageDTO feedbackMessageDTO = GsonUtil.parseMessage(msg.getContent(), FeedbackMessageDTO.class);
								if (feedbackMessageDTO != null) {
									feedbackCallback.hasFeed(context.getApplicationContext(), feedbackMessageDTO.getId(), feedbackMessageDTO.getsubDate());
								}
							}
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return message;
	}
}
