/*
 * Receives native socket packets for the contact service and routes them by their xns and cmd
 * fields. Within XNS_CHAT_MSG, GET_ONLINE_USER goes to OnLineHandler and stops a running
 * countdown; PUSH_MSG is decoded from GBK and passed to ContactHandler; SEND_MSG reports to
 * ContactReqHandler whether a contact request was accepted. The three handlers and the countdown
 * are fetched once, when the single instance is built. Packets matching none of these pairs are
 * ignored.
 */
package com.jh.contact.messageHandler;

import android.text.TextUtils;

import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.util.CountDownUtil;
import com.jh.socketc.jni_socket_api;

import java.io.UnsupportedEncodingException;

/**
 * 联系人服务的消息处理类
 */
public class ContactMessageHandler extends DefaultMessageHandler {

	private static ContactMessageHandler instance;

	private OnLineHandler onLineHandler;
	private ContactHandler contactHandler;
	private ContactReqHandler contactReqHandler;
	private CountDownUtil countDownUtil;

	public static ContactMessageHandler getInstance() {
		if (instance == null) {
			instance = new ContactMessageHandler();
		}
		return instance;
	}

	private ContactMessageHandler() {
		onLineHandler = OnLineHandler.getInstance();
		contactHandler = ContactHandler.getInstance();
		contactReqHandler = ContactReqHandler.getInstance();
		countDownUtil = CountDownUtil.getInstance();
	}

	@Override
	public void handleMessage(long pack) {
		/**
		 * 通过pack解析获得对应的属性数据
		 */
		String sXns = jni_socket_api.GetCommand(pack, "xns");
		String sCmd = jni_socket_api.GetCommand(pack, "cmd");
		String ret = jni_socket_api.GetCommand(pack, "ret");
		// appID is used only by the online branch.
		String appID = jni_socket_api.GetCommand(pack, "appid");


		// *****************************消息处理****************************************//
		if (isOnLine(sXns, sCmd)) {
			/*
			 * {"ret":true,"xns":"XNS_CHAT_MSG","cmd":"GET_ONLINE_USER","msgtype"
			 * :-121,"saveflag":0, "userids":"[[\"<userId>\",6385031]]"}
			 * 
			 * userids:代表在线人员信息和维持该人员存活的生命周期
			 */
			String userids = jni_socket_api.GetCommand(pack, "userids");
			onLineHandler.process(appID, ret, userids);
			// Once the online list arrives, any countdown started for this request is stopped, so
			// its timeout callback does not run as well.
			if(countDownUtil != null && countDownUtil.isAlive()){
				countDownUtil.stopTime();
			}
		} else if (isContact( sXns, sCmd)) {

			try {
				// msg is read as raw bytes through GetCommand_GBK and decoded with the fixed "gbk"
				// charset; the catch covers a platform that lacks that charset, and the message is
				// then dropped.
				String msg = new String(jni_socket_api.GetCommand_GBK(pack, "msg"),"gbk");
				String touid = jni_socket_api.GetCommand(pack, "touid");
				String sendTime = jni_socket_api.GetCommand(pack, "sendtime");

				//handler返回数据
				contactHandler.process(msg, touid, sendTime);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else if (isContactReq(sXns, sCmd)) {
			// 点击加添加联系人时候的反馈信息
			String msgId = jni_socket_api.GetCommand(pack, "msgid");
			// 对方是否允许
			String retstr = jni_socket_api.GetCommand(pack, "ret");
			// An empty or missing ret sends no callback at all. Only "1" after trimming counts as
			// accepted, so "0" or "true" give false.
			if(!TextUtils.isEmpty(retstr)){
				Boolean accepted = false;
				if(retstr.trim().equals("1")){
					accepted = true;
				}
				//返回handler
				contactReqHandler.process(accepted,msgId);
			}
		}
	}

	private boolean isOnLine(String xns, String cmd) {
		// Calls methods on cmd and xns directly, so a packet with no xns or cmd field would throw
		// here.
		return cmd.equalsIgnoreCase("GET_ONLINE_USER")
				&& xns.equalsIgnoreCase("XNS_CHAT_MSG");
	}

	private boolean isContact(String xns, String cmd) {
		return xns.equalsIgnoreCase("XNS_CHAT_MSG") && cmd.equalsIgnoreCase("PUSH_MSG");
	}
	
	/**
	 * equalsIgnoreCase also accepts lower-case values such as "send_msg".
	 */
	private boolean isContactReq(String xns, String cmd){
		return xns.equalsIgnoreCase("XNS_CHAT_MSG") && cmd.equalsIgnoreCase("SEND_MSG");
	}
}
