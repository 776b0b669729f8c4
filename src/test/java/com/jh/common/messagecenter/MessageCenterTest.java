/*
 * Pushes packets through the stubbed socket relay into the message center and checks where they
 * end up: login switches and notifications from user messages, dropped duplicate ids, the feedback
 * callback, processor dispatch with single acks, chat and online-user callbacks, and a pull task
 * that can be started and stopped repeatedly. setUp logs in first through serveLoggedIn, push
 * queues a packet for a user, and pullMessages delivers the queued packets.
 */
package com.jh.common.messagecenter;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.pullMessages;
import static com.jh.TestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.jh.TestSupport;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.OnLineDTO;
import com.jh.common.bean.OnLineUserDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.GetMsgTask;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.messagecenter.protocal.XiaoMiGetMsgTask;
import com.jh.component.Configuration;
import com.jh.component.MessageProcessor;
import com.jh.contact.messageHandler.ContactHandler;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.messageHandler.messagecallback.IOnLineCallback;
import com.jh.socketc.jni_socket_api;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(TestSupport.Runner.class)
public class MessageCenterTest extends TestSupport {
	/**
	 * Formatted with the message Code and the Message text; the account it carries logs the app in
	 * as u-1002 in these tests.
	 */
	private static final String USER = "{\"Code\":\"%s\",\"Account\":\"13800000002\",\"Pwd\":\"secret2\",\"Message\":\"%s\",\"IsRegistered\":\"0\"}";

	@Before
	public void setUp() throws Exception {
		serveLoggedIn();
	}


	@Test
	public void userMessagesLogInNotifyAndReachFeedback() throws Exception {
		// A User_UpPwd message whose id m-1 is reused below to check duplicate dropping.
		long packet = push("u-1001", "USER_MSG", "XNS_PUSH", "PUSH_MSG", "m-1",
				String.format(USER, "User_UpPwd", "您的密码已重置"));
		pullMessages();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both the switch to u-1002 and exactly one notification must appear before the packet
		// checks.
		await(() -> "u-1002".equals(ContextDTO.getUserId()) && shadowOf(notifications).size() == 1);
		// Acked exactly once, and the stub no longer returns an xns command for the packet after
		// handling.
		assertEquals(1, jni_socket_api.acks(packet));
		assertNull(jni_socket_api.GetCommand(packet, "xns"));

		// the same message id again is dropped: no second login back to this account
		ILoginService.getIntance().login(app, "13800000001", "secret1");
		push("u-1001", "USER_MSG", "XNS_PUSH", "PUSH_MSG", "m-1", String.format(USER, "User_Reg", "again"));
		final List<String> feedback = new ArrayList<String>();
		SocketApi.getInstance(app).setFeedBackCallBack(new IFeedbackCallback() {
			public void hasFeed(Context context, String questionId, String questionTime) {
				feedback.add(questionId + "@" + questionTime);
			}
		});
		// The feedback push is pulled in the same pullMessages call as the repeated m-1, so a
		// handled duplicate would have had its chance too.
		push("u-1001", "USER_MSG", "XNS_PUSH", "PUSH_MSG", "m-2",
				"{\"Code\":\"User_Feedback\",\"Id\":\"q-7\",\"SubDate\":\"2026-12-12\"}");
		pullMessages();
		await(() -> feedback.size() == 1);
		assertEquals("q-7@2026-12-12", feedback.get(0));
		// The pause gives a wrongly handled duplicate time to log in again as u-1002 before the
		// user is checked.
		Thread.sleep(300);
		assertEquals("u-1001", ContextDTO.getUserId());
	}

	@Test
	public void aPacketReachesItsPackProcessorsAndIsFreedOnce() throws Exception {
		// a packet-id processor of the user messages listed before the pack one
		MessageProcessor byId = new MessageProcessor();
		byId.setMessageType("USER_MSG");
		byId.setXns("XNS_PUSH");
		byId.setCmd("PUSH_MSG");
		byId.setPack("false");
		byId.setContructMethod("getInstance");
		byId.setMessageClass("com.jh.contact.messageHandler.ContactMessageHandler");
		// Inserted at index 0 so it comes first in the processor list; the switch to u-1002 below
		// shows the user message was still handled.
		Configuration.getInstance(app).getMessageProcessors().add(0, byId);
		push("u-1001", "USER_MSG", "XNS_PUSH", "PUSH_MSG", "m-3", String.format(USER, "User_Reg", "注册成功"));
		pullMessages();
		await(() -> "u-1002".equals(ContextDTO.getUserId()));

		// a square packet matches the four square processors and is acked once
		MessagePacket square = new MessagePacket();
		square.setType("SQUARE_MSG");
		square.setReback("1");
		square.setPacketId(jni_socket_api.CreatePacket());
		// handleMessage is called directly with a stub packet id, bypassing push and pull.
		Configuration.getInstance(app).handleMessage(square);
		// One ack, though four processors match the square type.
		assertEquals(1, jni_socket_api.acks(square.getPacketId()));
	}

	@Test
	public void chatPushAndOnlineUsersReachTheContactCallbacks() throws Exception {
		final List<String> chats = new ArrayList<String>();
		final List<OnLineDTO> online = new ArrayList<OnLineDTO>();
		InitHandlerInstance.getInstance().setContactCallback(new ContactHandler.ContactCallBack() {
			public void Call(String content, String touid, String sendTime) {
				chats.add(content + "|" + touid);
			}
		});
		InitHandlerInstance.getInstance().setIOnLineCallbackAndTimeOutCallBack(new IOnLineCallback() {
			public void hasAdvertisement(Context context, OnLineDTO lineDTO) {
				online.add(lineDTO);
			}
		}, null);
		// The chat push and the online-count request are queued together and delivered by one
		// pullMessages.
		push("u-1001", "CHAT_MSG", "XNS_CHAT_MSG", "PUSH_MSG", "c-1", "{\"text\":\"你好\"}");
		SocketApi.getInstance(app).GetOnLineNumberOfPeople("u-1001", AppSystem.getInstance().getAppId());
		pullMessages();
		await(() -> chats.size() == 1 && online.size() == 1);
		// The callback receives the content and a touid, here the u-1001 given as push's first
		// argument.
		assertEquals("{\"text\":\"你好\"}|u-1001", chats.get(0));
		List<String> ids = new ArrayList<String>();
		for (OnLineUserDTO user : online.get(0).getUserids()) {
			ids.add(user.getUserid());
		}
		assertTrue(ids.contains("u-1001"));
		// Only users the relay reports for this app id appear in the online list.
		assertFalse(ids.contains("u-1002"));
	}

	@Test
	public void theThreadDrivenPullAlwaysPulls() throws Exception {
		final List<String> chats = new ArrayList<String>();
		InitHandlerInstance.getInstance().setContactCallback(new ContactHandler.ContactCallBack() {
			public void Call(String content, String touid, String sendTime) {
				chats.add(content);
			}
		});
		// A XiaoMiGetMsgTask is driven through the GetMsgTask interface.
		GetMsgTask pull = new XiaoMiGetMsgTask(app);
		// The receiver interval is shortened to 50 so each cycle pulls quickly, and put back to
		// 3000 in finally even if a wait fails.
		SocketApi.MSG_CENTER_RECEIVER_INTERVAL = 50;
		try {
			// Six start/stop cycles; each must pull its own message, so a stopped task has to
			// resume pulling when started again.
			for (int i = 1; i <= 6; i++) {
				// pulled is a final copy of i that the lambda can capture.
				final int pulled = i;
				pull.startGet();
				push("u-1001", "CHAT_MSG", "XNS_CHAT_MSG", "PUSH_MSG", "x-" + i, "{\"text\":\"" + i + "\"}");
				await(() -> chats.size() == pulled);
				pull.stopGet();
			}
		} finally {
			SocketApi.MSG_CENTER_RECEIVER_INTERVAL = 3000;
		}
	}
}
