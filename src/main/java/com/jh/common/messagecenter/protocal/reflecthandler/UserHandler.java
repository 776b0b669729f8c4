/*
 * Handles user-related push messages, where each message body is JSON whose Code field picks an
 * action. Password-reset and registration messages show a toast, start a background login with the
 * account and password in the message, and post a notification. Feedback messages go to the
 * registered callback. The lazily created singleton needs a Context from setContext before
 * handleMessage runs, since every branch uses it.
 */
package com.jh.common.messagecenter.protocal.reflecthandler;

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

import org.json.JSONException;
import org.json.JSONObject;

public class UserHandler {
	private static UserHandler instance = null;
	// 寻到之后的信息处理
	private IFeedbackCallback feedbackCallback;
	
	/**
	 * Used for strings, toasts, preferences and the LoginTask; it stays null until setContext is
	 * called.
	 */
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}
	

	private UserHandler() {
	}

	/**
	 * Creates the single instance on the first call and returns that same one afterwards, with no
	 * locking.
	 */
	public static UserHandler getInstance() {
		if (instance == null) {
			instance = new UserHandler();
		}
		return instance;
	}

	public void setFeedbackCallback(IFeedbackCallback feedbackCallback) {
		this.feedbackCallback = feedbackCallback;
	}

	/**
	 * Messages are handled in list order; a null packet, a null list or an empty list does
	 * nothing, and codes other than the three matched are ignored.
	 */
	public void handleMessage(MessagePacket packet) {
		LoginTask loginTask = new LoginTask(context);
		if (packet != null && packet.getMessages() != null
				&& packet.getMessages().size() > 0) {
			for (JHMessage message : packet.getMessages()) {
				try {
					// A body that is not valid JSON, or has no Code field, throws JSONException,
					// which the catch below turns into skipping just that message.
					JSONObject json = new JSONObject(message.getContent());
					String code = json.getString("Code");
					if (!TextUtils.isEmpty(code)) {
						// Codes compare case-insensitively, so user_uppwd matches as well.
						if (code.equalsIgnoreCase("User_UpPwd")) {
							UserMessageDto dto = GsonUtil
									.parseMessage(message.getContent(),
											UserMessageDto.class);
							String title = context.getString(R.string.password_findback);
							BaseToastV
									.getInstance(context)
									.showToastLong(
											context.getString(R.string.password_reset_success));
							// 登录
							loginTask.defaultAsyncLogin(dto.getAccount(),
									dto.getPwd());
							String content = dto.getMessage();
							NotifyManager.getManager().displayNotifyMessage(
									title, content);
						} else if (code.equalsIgnoreCase("User_Reg")) {
							UserMessageDto dto = GsonUtil
									.parseMessage(message.getContent(),
											UserMessageDto.class);
							String title = context.getString(R.string.account_register);
							// An IsRegistered of "1" shows register_reset, any other non-empty
							// value shows register_success, and an empty or null value shows no
							// toast; the login and notification follow in every case.
							if (!TextUtils.isEmpty(dto.getIsRegistered())) {
								if (dto.getIsRegistered().equalsIgnoreCase("1")) {
									BaseToastV.getInstance(context)
											.showToastLong(
													context.getString(R.string.register_reset));
								} else {
									BaseToastV.getInstance(context)
											.showToastLong(
													context.getString(R.string.register_success));
								}
							}
							// 登录
							loginTask.defaultAsyncLogin(dto.getAccount(),
									dto.getPwd());
							String content = dto.getMessage();
							NotifyManager.getManager().displayNotifyMessage(
									title, content);
						} else if (code.equalsIgnoreCase("User_Feedback")) {
							// Feedback is forwarded only if feedback messages are enabled, the
							// current time is inside the notification window, a callback is set
							// and the body parses to a DTO.
							if (MesReceiveControlPre
									.getInstance(context)
									.isFeedbackMessageEnable())
								if (MesReceiveControlPre.getInstance(context)
										.isInNotificationTime()) {
									if (feedbackCallback != null) {
										FeedbackMessageDTO feedbackMessageDTO = GsonUtil
												.parseMessage(
														message.getContent(),
														FeedbackMessageDTO.class);
										if (feedbackMessageDTO != null) {
											feedbackCallback
													.hasFeed(context.getApplicationContext(),
															feedbackMessageDTO
																	.getId(),
															feedbackMessageDTO.getsubDate());
										}
									}
								}
						}
					}
				} catch (JSONException e) {
					// The loop goes on with the next message.
					e.printStackTrace();
				}
			}
		}
	}
}
