package com.jh.contact;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.inboxOf;
import static com.jh.TestSupport.pullMessages;
import static com.jh.TestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jh.TestSupport;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.task.GetSquareHistoryChatTask;
import com.jh.contact.task.ICallBack;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.view.ContactDetailView;
import com.jh.contact.view.FaceRelativeView;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestSupport.Runner.class)
public class SquareTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		serveLoggedIn();
		MessageHandlerUtil.getInstance().registerHandler(app);
	}


	private ContactDetailActivity openSquare(String squareId) {
		ContactDetailActivity.startActivity(app, squareId, "广场", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
	}

	private static ContactDetailView chat(ContactDetailActivity activity) {
		return (ContactDetailView) activity.findViewById(R.id.contactdetail);
	}

	private static void squareCommand(String userId, String cmd, String squareId) {
		String appId = AppSystem.getInstance().getAppId();
		jni_socket_api.AddApp(userId, appId);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("xns", "XNS_SQUARE_MSG");
		headers.put("cmd", cmd);
		headers.put("squareid", squareId);
		SocketApi.getInstance(AppSystem.getInstance().getContext()).sendMessage(userId, appId, headers, "");
		jni_socket_api.AddApp("u-1001", appId);
	}

	private static List<String> messagesOf(List<String> batches) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (String batch : batches) {
			texts.add(GsonUtil.parseMessage(new org.json.JSONArray(batch).getJSONArray(0).getString(0), MessageBody.class).getMessage());
		}
		return texts;
	}

	@Test
	public void aSquareIsJoinedTalkedInAndLeft() throws Exception {
		squareCommand("u-1002", "JOIN_SQUARE", "sq-1");
		inboxOf("u-1002");
		final ContactDetailActivity activity = openSquare("sq-1");
		pullMessages();
		await(() -> chat(activity).msgAdapter.getCount() == 1);
		assertEquals("你加入了广场", chat(activity).msgAdapter.getItemChat(0).getMessage());
		// a square push that holds no messages leaves the chat as it was
		push("u-1001", "SQUARE_MSG", "XNS_SQUARE_MSG", "PUSH_MSG", "bad-1", "not a batch");
		pullMessages();
		settle();
		assertEquals(1, chat(activity).msgAdapter.getCount());

		FaceRelativeView input = (FaceRelativeView) activity.findViewById(R.id.facerelative);
		((EditText) ((android.view.ViewGroup) input.getChildAt(0)).getChildAt(1)).setText("大家好");
		input.getRelativeSend().performClick();
		final List<String> heard = new ArrayList<String>();
		await(() -> {
			heard.addAll(messagesOf(inboxOf("u-1002")));
			return heard.size() == 2;
		});
		assertTrue(heard.get(0).endsWith("加入了广场"));
		assertEquals("大家好", heard.get(1));
		ReqHistoryChatDTO request = new ReqHistoryChatDTO();
		request.setMsgId("");
		request.setPageCount(10);
		request.setSquareId("sq-1");
		final List<MessageBody> page = new ArrayList<MessageBody>();
		ConcurrenceExcutor.getInstance().appendTask(new GetSquareHistoryChatTask(request, new ICallBack<List<MessageBody>>() {
			public void success(List<MessageBody> older) {
				page.addAll(older);
			}

			public void fail(List<MessageBody> older) {
			}
		}));
		await(() -> !page.isEmpty());
		assertEquals("大家好", page.get(0).getMessage());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> {
			heard.addAll(messagesOf(inboxOf("u-1002")));
			return heard.size() == 3;
		});
		assertTrue(heard.get(2).endsWith("退出了广场"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoAnswerTheReloadViewShowsAndAGuestMayNotTalk() throws Exception {
		ContactDetailActivity activity = openSquare("sq-2");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_reload).getVisibility());
		assertEquals(View.GONE, chat(activity).getVisibility());

		SharedPreferencesUtil.getInstance().saveLoginTag(false);
		ContactDetailActivity guest = openSquare("sq-3");
		((FaceRelativeView) guest.findViewById(R.id.facerelative)).getRelativeSend().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请登录后发布信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSystemMessageChatShowsASystemMessage() throws Exception {
		final ContactDetailActivity activity = Robolectric
				.buildActivity(ContactDetailActivity.class, ContactDetailActivity.getStartIntent(app)).setup().get();
		MessageBody body = new MessageBody();
		body.setMessage("系统维护通知");
		body.setMsgId("sys-1");
		body.setSceneType("system_msg");
		body.setType(1);
		List<List<String>> batch = new ArrayList<List<String>>();
		batch.add(new ArrayList<String>());
		batch.get(0).add(GsonUtil.format(body));
		MessageHandlerUtil.getInstance().getContactCallBack().Call(GsonUtil.format(batch), null, null);
		await(() -> chat(activity).msgAdapter.getCount() == 1);
		assertEquals("系统维护通知", chat(activity).msgAdapter.getItemChat(0).getMessage());
	}
}
