package com.jh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.contact.domain.MessageBody;
import com.jh.persistence.db.DBExecutorHelper;
import com.jh.socketc.jni_socket_api;
import com.jh.stub.WebServiceServer;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;

/**
 * Shared steps of the tests: waiting on real threads, relay pushes, and fresh singletons after
 * each test, so that the next test's application starts as on a new process.
 */
public class TestSupport {
	/**
	 * After each test every static, non-final, non-primitive field of these classes is nulled; a
	 * misspelt name fails the test with ClassNotFoundException.
	 */
	private static final String[] SINGLETONS = { "com.jh.common.app.application.AppSystem",
			"com.jh.common.app.application.AddressConfig", "com.jh.common.bean.ContextDTO",
			"com.jh.common.login.ILoginService", "com.jh.common.messagecenter.protocal.SocketApi",
			"com.jh.common.messagecenter.protocal.reflecthandler.UserHandler",
			"com.jh.common.messagecenter.MesReceiveControlPre", "com.jh.component.Configuration",
			"com.jh.component.MessageHandler", "com.jh.component.SkinProcessor",
			"com.jh.contact.messageHandler.InitHandlerInstance", "com.jh.app.util.BaseToastV",
			"com.jh.common.collect.DBCollectOperation", "com.jh.common.cache.FileCache",
			"com.jh.contact.model.db.ContactDBHelper", "com.jh.contact.model.db.SceneDBHelper",
			"com.jh.contact.model.db.ContactDetailHelper", "com.jh.contact.model.db.NewlyContactsHelper",
			"com.jh.contact.util.AdvertiseSetting", "com.jh.contact.util.SquareMessageHandler",
			"com.jh.contact.util.PhotoSubmitManager", "com.jh.contact.util.FaceConversionUtil",
			"com.jh.contact.service.ContactComponentService",
			"com.jh.contact.service.MessageControler", "com.jh.contact.view.ContactsView",
			"com.jh.market.callback.MessageManager", "com.jh.market.callback.PushMessageHandler",
			"com.jh.market.callback.ContactRemindHandler", "com.jh.news.news.db.ColumnDBHelper",
			"com.jh.news.more.db.NewsMessageDBHelper", "com.jh.news.disclose.model.db.RevelationDBHelper",
			"com.jinher.gold.controller.NewEarnGoldMethodMessageManager", "com.jh.menu.MenuBinder",
			"com.jh.paymentcomponent.manager.LoginBroadCastHandler", "com.jh.news.com.utils.NewsApplication",
			"com.jh.news.v4.HomePaperActivity" };
	/** Singletons made when their class loads: made anew instead. */
	private static final String[] EAGER = { "com.jh.contact.util.NotificationUtilAdviews" };

	protected WebServiceServer server;
	protected Application app;

	/** The web-service stand-in up, and the user of account 13800000001 (u-1001) logged in. */
	protected void serveLoggedIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new WebServiceServer().start();
		ILoginService.getIntance().login(app, "13800000001", "secret1");
	}

	/**
	 * Runs a test in Robolectric; once its application is terminated, the app's singletons go.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Class<? extends TestLifecycle> getTestLifecycleClass() {
			return Lifecycle.class;
		}
	}

	public static class Lifecycle extends DefaultTestLifecycle {
		@Override
		public void afterTest(Method method) {
			// Runs after the test's @After methods, so reset has already stopped the server and
			// settled background work before the fields are nulled.
			super.afterTest(method);
			try {
				clearSingletons();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Ends what the test left running. */
	@After
	public void reset() throws Exception {
		if (server != null) {
			server.stop();
		}
		// the application's start-up thread ends before the next test's application begins
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only non-daemon threads with the default "Thread-" name, as an unnamed new Thread
			// gets; each is waited on for at most 5 s.
			if (thread != Thread.currentThread() && !thread.isDaemon() && thread.getName().startsWith("Thread-")) {
				thread.join(5000);
			}
		}
		// and the background tasks of this test end before its application is terminated
		settle();
	}

	/** Clears the app's static singletons, which outlive one test's application. */
	private static void clearSingletons() throws Exception {
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				// Final fields cannot be set this way and primitives cannot take null, so both are
				// left as they are.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// LocalBroadcastManager keeps its receivers in this static instance; left set, the last
		// test's receivers would hear this test's broadcasts.
		Field broadcasts = Class.forName("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		// ThemeSet's field is an int and ThemeSet is not in SINGLETONS, so it is reset on its own.
		Field theme = Class.forName("com.jh.component.ThemeSet").getDeclaredField("themeIndex");
		theme.setAccessible(true);
		theme.setInt(null, -2);
	}

	/** Database singletons that late tasks of the last test may have made on no context. */
	private static final String[] DATABASES = { "com.jh.news.news.db.ColumnDBHelper",
			"com.jh.news.more.db.NewsMessageDBHelper", "com.jh.news.disclose.model.db.RevelationDBHelper" };

	/** Makes the class-load singletons anew for this test's application. */
	@Before
	public void renewEagerSingletons() throws Exception {
		// Nulled again at the start: a task finishing after the last afterTest may have made them
		// anew.
		for (String name : DATABASES) {
			Field instance = Class.forName(name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		for (String name : EAGER) {
			Class<?> type = Class.forName(name);
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			// Each class needs a no-argument constructor this package may call, and a non-final
			// instance field.
			instance.set(null, type.getDeclaredConstructor().newInstance());
		}
	}

	/**
	 * Waits until the shared executor and the database worker have nothing left to do, running
	 * the main looper between, for work that hands on from one to the other.
	 */
	public static void settle() throws Exception {
		Field queueField = ConcurrenceExcutor.class.getDeclaredField("queue");
		Field runningField = ConcurrenceExcutor.class.getDeclaredField("running");
		Field worker = DBExecutorHelper.class.getDeclaredField("worker");
		queueField.setAccessible(true);
		runningField.setAccessible(true);
		worker.setAccessible(true);
		ConcurrenceExcutor shared = ConcurrenceExcutor.getInstance();
		// After 10 s the loop gives up without failing.
		long end = System.currentTimeMillis() + 10000;
		// Three quiet rounds in a row are needed, since work ending on one side can queue more on
		// the other or on the main looper.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			// Then an empty task on the single worker: it finishes only after everything queued
			// before it; get throws after 5 s.
			shadowOf(Looper.getMainLooper()).idle();
			((ExecutorService) worker.get(null)).submit(new Runnable() {
				public void run() {
				}
			}).get(5, TimeUnit.SECONDS);
			// Relies on ConcurrenceExcutor holding Lists named queue and running.
			boolean idle = ((List<?>) queueField.get(shared)).isEmpty() && ((List<?>) runningField.get(shared)).isEmpty();
			quiet = idle ? quiet + 1 : 0;
			Thread.sleep(20);
		}
	}

	/** Waits up to ten seconds for the condition, running the main looper meanwhile. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Checked after each idle; throws AssertionError after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}

	/** The first view of the type in the tree, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger's tap on the view, which a view that takes no clicks refuses. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down then up at point (1,1), 50 ms apart by event time; the click is posted, so it runs
		// at the idle below.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text view in the tree that shows the text, or null. */
	public static TextView text(View root, String text) {
		// Only an exact match of the whole text counts.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the message center's alarm does: pull the waiting packets once. */
	public static void pullMessages() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("receiver.action.msg"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The server pushes a message of this type to the user. */
	public static long push(String userId, String msgType, String xns, String cmd, String msgId, String msg) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("xns", xns);
		headers.put("cmd", cmd);
		headers.put("msgtype", msgType);
		headers.put("msgid", msgId);
		headers.put("appid", AppSystem.getInstance().getAppId());
		headers.put("touid", userId);
		// A fixed send time, not the current time.
		headers.put("sendtime", "2026-12-12 10:00:00");
		return jni_socket_api.pushToUser(userId, headers, msg);
	}

	/** Another user's chat message to the user, as the message center batches it. */
	public static long pushChat(String userId, MessageBody body) {
		List<List<String>> batch = new ArrayList<List<String>>();
		batch.add(new ArrayList<String>());
		batch.get(0).add(GsonUtil.format(body));
		// msgid is a JSON array of the one id, and msg a list of lists holding the one body.
		return push(userId, "CHAT_MSG", "XNS_CHAT_MSG", "PUSH_MSG", "[\"" + body.getMsgId() + "\"]", GsonUtil.format(batch));
	}

	/** A message from another user of the given type. */
	public static MessageBody body(String from, String sceneType, int type, String message) {
		MessageBody body = new MessageBody();
		body.setFromid(from);
		body.setUserName("李四");
		body.setSceneType(sceneType);
		body.setType(type);
		body.setMessage(message);
		body.setMsgId(GUID.getGUID());
		body.setDate(System.currentTimeMillis());
		return body;
	}

	/** What the relay holds for another user: the chat bodies pushed to it, oldest first. */
	public static List<String> inboxOf(String userId) throws Exception {
		// Read before the switch, so the relay can be handed back to the current user.
		String me = ContextDTO.getUserId();
		// Switches the relay to the other user; packets of other commands are read and dropped,
		// until GetPacket returns 0.
		jni_socket_api.AddApp(userId, "");
		List<String> messages = new ArrayList<String>();
		long packet;
		while ((packet = jni_socket_api.GetPacket()) != 0) {
			if ("PUSH_MSG".equals(jni_socket_api.GetCommand(packet, "cmd"))) {
				// The msg bytes are GBK and are decoded with that charset.
				messages.add(new String(jni_socket_api.GetCommand_GBK(packet, "msg"), "gbk"));
			}
		}
		jni_socket_api.AddApp(me, "");
		return messages;
	}
}
