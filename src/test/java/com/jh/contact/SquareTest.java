/*
 * Drives ContactDetailActivity under Robolectric as a square chat: joining, talking, paging
 * history, leaving, failing to send, being quit in the background, the reload view, the guest rule
 * and the system-message chat. A second member, u-1002, is played through squareCommand, which
 * briefly registers the socket under that user. What u-1002 receives is read with inboxOf and
 * decoded by messagesOf. Every test starts logged in with the message handler registered.
 * Asynchronous results are polled with await, and the main looper's clock is pushed forward with
 * idleFor to fire delayed work.
 */
package com.jh.contact;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.inboxOf;
import static com.jh.TestSupport.pullMessages;
import static com.jh.TestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jh.TestSupport;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.task.GetSquareHistoryChatTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.view.ContactDetailView;
import com.jh.contact.view.FaceRelativeView;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestSupport.Runner.class)
public class SquareTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		// Every test starts from serveLoggedIn, and only then is the message handler registered on
		// app, so the pushes pulled later have a receiver.
		serveLoggedIn();
		MessageHandlerUtil.getInstance().registerHandler(app);
	}


	private ActivityController<ContactDetailActivity> openSquare(String squareId) {
		// The activity's own static starter builds the intent, so the extras are exactly what it
		// sets. The intent is then taken back from the shadow application and run through setup,
		// which creates, starts and resumes the activity.
		ContactDetailActivity.startActivity(app, squareId, "广场", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup();
	}

	/** The square, joined by u-1002 first and then by this user, once the join shows. */
	private ActivityController<ContactDetailActivity> joinWithAnother(String squareId) throws Exception {
		// u-1002 joins before this user opens the screen. The inbox read right after is discarded,
		// so later reads of u-1002's inbox hold only what came after its own join.
		squareCommand("u-1002", "JOIN_SQUARE", squareId);
		inboxOf("u-1002");
		final ActivityController<ContactDetailActivity> square = openSquare(squareId);
		pullMessages();
		// Exactly one row is expected at this point: this user's join notice, which the first test
		// checks.
		await(() -> chat(square.get()).msgAdapter.getCount() == 1);
		return square;
	}

	private static void say(ContactDetailActivity activity, String text) {
		// The text field is found by position, as the second child of the input view's first child
		// group, so a change to FaceRelativeView's layout breaks this helper.
		FaceRelativeView input = (FaceRelativeView) activity.findViewById(R.id.facerelative);
		((EditText) ((android.view.ViewGroup) input.getChildAt(0)).getChildAt(1)).setText(text);
		input.getRelativeSend().performClick();
	}

	private static ContactDetailView chat(ContactDetailActivity activity) {
		return (ContactDetailView) activity.findViewById(R.id.contactdetail);
	}

	private static void squareCommand(String userId, String cmd, String squareId) {
		String appId = AppSystem.getInstance().getAppId();
		// The socket is registered as userId only to send this one command, with an empty body and
		// xns, cmd and squareid headers. It is then registered back as u-1001, because otherwise
		// later traffic in the test would go out as the other user.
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
			// Each batch is a JSON array of arrays of message strings, and only the first string
			// of the first inner array is read. For example, [["{...}","{...}"]] yields one text,
			// so a batch carrying two messages contributes only its first.
			texts.add(GsonUtil.parseMessage(new org.json.JSONArray(batch).getJSONArray(0).getString(0), MessageBody.class).getMessage());
		}
		return texts;
	}

	@Test
	public void aSquareIsJoinedTalkedInAndLeft() throws Exception {
		ActivityController<ContactDetailActivity> square = joinWithAnother("sq-1");
		final ContactDetailActivity activity = square.get();
		assertEquals("你加入了广场", chat(activity).msgAdapter.getItemChat(0).getMessage());
		// a square push that holds no messages leaves the chat as it was
		push("u-1001", "SQUARE_MSG", "XNS_SQUARE_MSG", "PUSH_MSG", "bad-1", "not a batch");
		// The malformed batch is pulled and left to settle before the count is checked, so a late
		// row would still be seen.
		pullMessages();
		settle();
		assertEquals(1, chat(activity).msgAdapter.getCount());

		say(activity, "大家好");
		// heard accumulates across polls because each inbox read returns only new batches. It
		// reaches two entries only after u-1002's own join notice and then the sent text.
		final List<String> heard = new ArrayList<String>();
		await(() -> {
			heard.addAll(messagesOf(inboxOf("u-1002")));
			return heard.size() == 2;
		});
		assertTrue(heard.get(0).endsWith("加入了广场"));
		assertEquals("大家好", heard.get(1));
		// History for sq-1 is requested with an empty msgId and a page size of 10. The callback
		// fills page off the test thread, and the first entry must be the text just sent.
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

		// The back key is what sends the leave. heard then grows to a third entry, the leave
		// notice, and the activity is finishing.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> {
			heard.addAll(messagesOf(inboxOf("u-1002")));
			return heard.size() == 3;
		});
		assertTrue(heard.get(2).endsWith("退出了广场"));
		assertTrue(activity.isFinishing());
		// the screen that left stops without arming the timed quit
		square.pause().stop();
		settle();
		// Eleven minutes of looper time plus half a second of real time would give any queued quit
		// both its delay and its send, so an empty inbox shows that none was queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		Thread.sleep(500);
		assertTrue(inboxOf("u-1002").isEmpty());
	}

	@Test
	public void aFailedSendShowsAndASquareLeftInTheBackgroundIsQuit() throws Exception {
		ActivityController<ContactDetailActivity> square = joinWithAnother("sq-4");
		final ContactDetailActivity activity = square.get();
		// with the link down, the message shows failed
		jni_socket_api.CloseSocket();
		say(activity, "有人吗");
		// Waits for a second row whose state is FAIL, not just for the row to appear.
		await(() -> chat(activity).msgAdapter.getCount() == 2 && chat(activity).msgAdapter.getItemChat(1).getComMeg() == ChatMsgEntity.FAIL);
		// u-1001 is registered again after the link was closed, and the later leave notice still
		// reaches u-1002.
		jni_socket_api.AddApp("u-1001", AppSystem.getInstance().getAppId());

		// Home: the square still tops its task, and the app is in the background
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow ActivityManager is given one running task topped by the square activity, and
		// this process is marked IMPORTANCE_CACHED.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ContactDetailActivity.class);
		shadowOf(manager).setTasks(Arrays.asList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(manager).setProcesses(Arrays.asList(process));
		square.pause().stop();
		settle();
		// Eleven minutes of looper time lets the delayed quit run. u-1002's second entry, after
		// its own join notice, is then the leave notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		final List<String> heard = new ArrayList<String>();
		await(() -> {
			heard.addAll(messagesOf(inboxOf("u-1002")));
			return heard.size() == 2;
		});
		assertTrue(heard.get(1).endsWith("退出了广场"));
	}

	@Test
	public void withNoAnswerTheReloadViewShowsAndAGuestMayNotTalk() throws Exception {
		ContactDetailActivity activity = openSquare("sq-2").get();
		// No join answer ever arrives for sq-2. Real time plus eleven seconds of looper time lets
		// the wait expire, after which the reload view shows and the chat is hidden.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_reload).getVisibility());
		assertEquals(View.GONE, chat(activity).getVisibility());

		// With the login tag cleared, the next screen belongs to a guest, and pressing send with
		// no text yields the login toast.
		SharedPreferencesUtil.getInstance().saveLoginTag(false);
		ContactDetailActivity guest = openSquare("sq-3").get();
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
		body.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
		// The batch is built as [[body]], the same nesting messagesOf reads, and is handed
		// straight to the contact callback instead of coming through the socket.
		List<List<String>> batch = new ArrayList<List<String>>();
		batch.add(new ArrayList<String>());
		batch.get(0).add(GsonUtil.format(body));
		MessageHandlerUtil.getInstance().getContactCallBack().Call(GsonUtil.format(batch), null, null);
		await(() -> chat(activity).msgAdapter.getCount() == 1);
		assertEquals("系统维护通知", chat(activity).msgAdapter.getItemChat(0).getMessage());
	}
}
