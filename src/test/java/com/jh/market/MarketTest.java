/*
 * Exercises the market and ad screens against a local stub web service started once for the class.
 * Tests cover scenes fetched from the service and opened by type, pushed ads that are stored,
 * listed, notified, opened and deleted, summary notices, the ad chat's gold reward and replies,
 * and the market web page with its downloads. Each test logs in before it runs. Pushes go through
 * push and pullMessages, database reads are asynchronous and polled with await, and the stub's
 * received and file calls show what reached the service.
 */
package com.jh.market;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.pullMessages;
import static com.jh.TestSupport.push;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.cache.FileCache;
import com.jh.common.login.ILoginService;
import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.Constants;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.view.FaceRelativeView;
import com.jh.jhmarketcomponent.activity.JHMarketActivity;
import com.jh.market.activity.AdvertisiterChatActivity;
import com.jh.market.activity.AdvertisiterListActivity;
import com.jh.market.activity.MarketMainActivity;
import com.jh.market.callback.PushMessageHandler;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.market.entity.GoldSubLedgerReqDTO;
import com.jh.market.task.GetSceneTask;
import com.jh.market.task.GoldSubLedgerTask;
import com.jh.market.task.ReplyAdTask;
import com.jh.net.JHHttpClient;
import com.jh.stub.WebServiceServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestSupport.Runner.class)
public class MarketTest extends TestSupport {
	/**
	 * The scene type the stub service gives the scene named 同事. It is compared with
	 * SceneDTO.getSceneType and used as the scene_type extra.
	 */
	private static final String COLLEAGUES = "7a3c1e52-9d4b-4f0e-8c21-5b6a7d8e9f10";
	/**
	 * Shared by every test in the class. received returns the JSON requests recorded for a method
	 * name, and file returns the bytes of an uploaded file by id.
	 */
	private static WebServiceServer server;

	/** The service is up before each test's application starts. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new WebServiceServer().start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The stored data queried later in these tests is keyed by u-1001.
		ILoginService.getIntance().login(app, "13800000001", "secret1");
	}

	private List<SceneDTO> storedScenes() throws Exception {
		final List<SceneDTO> scenes = new ArrayList<SceneDTO>();
		// The scene query answers through a callback, and a lambda can only capture effectively
		// final locals. A one-element array therefore serves as the flag that await polls, and
		// getData comes from QueryCallBack.
		final boolean[] done = new boolean[1];
		SceneDBHelper.getInstance(app).getAllScenes(new QueryCallBack<List<SceneDTO>>() {
			@Override
			public void finish(Object result) {
				scenes.addAll(getData());
				done[0] = true;
			}
		});
		await(() -> done[0]);
		return scenes;
	}

	/** The text of the newest ad message stored from this advertiser, or null. */
	private String storedAd(String from) throws Exception {
		// Reads at most 20 ad-scene rows from this advertiser for u-1001, and only the first is
		// used.
		List<ChatMsgEntity> stored = ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u-1001", from,
				Constants.SCENE_TYPE_AD, null, 20);
		return stored.isEmpty() ? null : stored.get(0).getMessage();
	}

	private static void pushAd(String packetId, String from, String name, String msgId, String text) {
		// Arguments are pasted into the JSON unescaped, so none may hold a quote or backslash. For
		// example, ("ad-1","adv-1","商家","ad-1","新品上市") gives
		// {"fromid":"adv-1","userName":"商家","msgid":"ad-1","content":[{"text":"新品上市"}]}.
		push("u-1001", "APPAD_MSG", "XNS_PUSH", "PUSH_MSG", packetId, "{\"fromid\":\"" + from + "\",\"userName\":\"" + name
				+ "\",\"msgid\":\"" + msgId + "\",\"content\":[{\"text\":\"" + text + "\"}]}");
		pullMessages();
	}

	private static java.util.Set<String> sceneTypes(List<SceneDTO> scenes) {
		// A set, so a type stored twice counts once. A size of 4 means four distinct scene types.
		java.util.Set<String> types = new java.util.HashSet<String>();
		for (SceneDTO scene : scenes) {
			types.add(scene.getSceneType());
		}
		return types;
	}

	@Test
	public void scenesComeFromTheServerAndOpenByType() throws Exception {
		// the first start stored the default scenes; the next start's fetch brings the service's
		// scenes
		await(() -> sceneTypes(storedScenes()).size() >= 3);
		// The explicit fetch must bring the stored scenes up to exactly four distinct types, which
		// includes the service's 同事 scene.
		GetSceneTask.getScenes();
		await(() -> sceneTypes(storedScenes()).size() == 4);
		settle();
		// The colleagues scene is marked unread before the hub opens, so the hub must show that
		// mark rather than reset it.
		SceneDBHelper.getInstance(app).updateRead(COLLEAGUES, false);
		ActivityController<MarketMainActivity> controller = Robolectric.buildActivity(MarketMainActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.lv_contacts);
		await(() -> list.getAdapter().getCount() >= 4);
		int colleagues = -1, ads = -1;
		// Walking from the end down means each index finishes as the lowest position holding that
		// type. It stays -1 if the type is absent.
		for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
			SceneDTO scene = (SceneDTO) list.getAdapter().getItem(i);
			colleagues = COLLEAGUES.equals(scene.getSceneType()) ? i : colleagues;
			ads = Constants.SCENE_TYPE_AD.equals(scene.getSceneType()) ? i : ads;
		}
		final int row = colleagues;
		assertFalse(((SceneDTO) list.getAdapter().getItem(row)).isRead());
		// opening the hub kept the mark
		settle();
		controller.pause().resume();
		settle();
		assertFalse(((SceneDTO) list.getAdapter().getItem(row)).isRead());

		// The ad row opens AdvertisiterListActivity, while the colleagues row opens
		// ContactActivity carrying the scene name 同事.
		list.performItemClick(null, ads, 0);
		assertEquals(AdvertisiterListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, row, 0);
		Intent contacts = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals("同事", contacts.getStringExtra("scene_name"));

		// A new intent with isread true and the colleagues type, followed by a resume, must turn
		// that row read.
		controller.newIntent(new Intent().putExtra("isread", true).putExtra("scene_type", COLLEAGUES)).pause().resume();
		await(() -> ((SceneDTO) list.getAdapter().getItem(row)).isRead());
	}

	@Test
	public void aPushedAdIsListedNotifiedOpenedAndDeleted() throws Exception {
		// Push handling is registered first, so APPAD_MSG pushes reach the store, the list and the
		// notifications. The list shows its reload view while empty.
		PushMessageHandler.getInstance().registerPushMessage(app);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AdvertisiterListActivity activity = Robolectric.buildActivity(AdvertisiterListActivity.class,
				new Intent().putExtra("scene_type", Constants.SCENE_TYPE_AD)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_contacts);
		await(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_reload).getVisibility());

		// One push fills one row, hides the reload view and raises one notification titled with
		// the sender's name.
		pushAd("ad-1", "adv-1", "商家", "ad-1", "新品上市");
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, activity.findViewById(R.id.rl_reload).getVisibility());
		await(() -> notifications.getActiveNotifications().length == 1);
		assertEquals("商家", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
		// the same message again with new content replaces the stored one
		await(() -> "新品上市".equals(storedAd("adv-1")));
		// A new packet id carrying the same msgid ad-1 updates the stored row in place; the text
		// changes rather than a second row appearing.
		pushAd("ad-1b", "adv-1", "商家", "ad-1", "新品到货");
		await(() -> "新品到货".equals(storedAd("adv-1")));

		// A fresh list activity reads from the store and finds one row. Tapping it opens the chat
		// with msgId ad-1, and the advertiser is then marked read.
		activity = Robolectric.buildActivity(AdvertisiterListActivity.class,
				new Intent().putExtra("scene_type", Constants.SCENE_TYPE_AD)).setup().get();
		final ListView stored = (ListView) activity.findViewById(R.id.lv_contacts);
		await(() -> stored.getAdapter() != null && stored.getAdapter().getCount() == 1);
		stored.performItemClick(null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvertisiterChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("ad-1", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getMsgId());
		await(() -> AdvertisiterDBOperator.getInstance().getAdvertisiters("u-1001", Constants.SCENE_TYPE_AD).get(0).isRead());

		// The long click enters select mode. onClick then receives a bare View whose getId reports
		// the delete button, which triggers the delete without a real button. The list empties at
		// once, and the store empties later.
		stored.getOnItemLongClickListener().onItemLongClick(stored, null, 0, 0);
		activity.onClick(new View(activity) {
			@Override
			public int getId() {
				return R.id.listselect_deletebut;
			}
		});
		assertEquals(0, stored.getAdapter().getCount());
		await(() -> AdvertisiterDBOperator.getInstance().getAdvertisiters("u-1001", Constants.SCENE_TYPE_AD).isEmpty());
	}

	@Test
	public void aNoticeShowsAndOpensItsNewestMessage() throws Exception {
		PushMessageHandler.getInstance().registerPushMessage(app);
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationUtilAdviews notices = NotificationUtilAdviews.getInstance();
		pushAd("ad-1", "adv-1", "商家", "ad-1", "新品上市");
		await(() -> "商家".equals(title(notifications)));
		// messages of two scenes make one summary notice
		notices.showNotification(Arrays.asList(body("u-1002", COLLEAGUES, 1, "在吗")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Idling the main looper lets the posted notice be shown before its title is read.
		assertEquals("新消息", title(notifications));

		// once read, one advertiser's message shows on its own, and opens that advertiser
		notices.cancelNotification();
		pushAd("ad-2", "adv-2", "商家二", "ad-2", "限时特价");
		await(() -> "商家二".equals(title(notifications)));
		// getSavedIntent gives the intent inside the notice's PendingIntent, which is what a tap
		// would open.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("adv-2", ((ContactDTO) tap.getSerializableExtra("ContactDTO")).getUserid());

		// an empty text message still notifies
		notices.cancelNotification();
		notices.showNotification(Arrays.asList(body("u-1002", COLLEAGUES, 1, "")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("李四", title(notifications));

		// deleting the ad session's messages takes them from the chat store
		await(() -> storedAd("adv-2") != null);
		ContactDetailHelper.getInstance(app).deleteAllAdData("u-1001");
		// Both advertisers' rows go, because the delete is keyed by user, not by advertiser.
		await(() -> storedAd("adv-1") == null && storedAd("adv-2") == null);
	}

	/** The title of the notice shown, or null. */
	private static String title(NotificationManager notifications) {
		Notification notice = shadowOf(notifications).getNotification(0);
		// getContentTitle returns a CharSequence, hence String.valueOf.
		return notice == null ? null : String.valueOf(shadowOf(notice).getContentTitle());
	}

	@Test
	public void theHubFetchesTheServersScenesWhenItOpens() throws Exception {
		// Nothing here triggers a fetch except opening the hub, so a row named 同事 proves the hub
		// fetched the service's scenes itself.
		final MarketMainActivity hub = Robolectric.buildActivity(MarketMainActivity.class).setup().get();
		final ListView list = (ListView) hub.findViewById(R.id.lv_contacts);
		await(() -> {
			for (int i = 0; i < list.getCount(); i++) {
				if ("同事".equals(((SceneDTO) list.getItemAtPosition(i)).getSceneName())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void theAdChatEarnsGoldAndRepliesGoToTheAdService() throws Exception {
		ContactDTO advertiser = new ContactDTO();
		advertiser.setUserid("adv-1");
		advertiser.setName("商家");
		advertiser.setMsgId("ad-1");
		AdvertisiterChatActivity chat = Robolectric.buildActivity(AdvertisiterChatActivity.class, new Intent()
				.putExtra("ContactDTO", advertiser).putExtra("scene_type", Constants.SCENE_TYPE_AD)).setup().get();
		// Opening the chat with a known msgId alone earns gold, which shows as a toast.
		await(() -> "获得5金币".equals(ShadowToast.getTextOfLatestToast()));

		// a picture reply goes up, then to the ad service as a picture with its link
		byte[] picture = "picture bytes".getBytes("UTF-8");
		// The camera result reads the file at FaceRelativeView.tempImage, so the picture is
		// written there first. The recorded GetReply must carry ContentType PIC and a Content id
		// whose uploaded bytes match.
		FaceRelativeView.tempImage = File.createTempFile("camera", ".jpg").getAbsolutePath();
		Files.write(new File(FaceRelativeView.tempImage).toPath(), picture);
		shadowOf(chat).callOnActivityResult(ContactDetailActivity.RESULT_LOAD_CAMERA, Activity.RESULT_OK, null);
		await(() -> !server.received("GetReply").isEmpty());
		JsonObject reply = server.received("GetReply").get(0);
		assertEquals(ReplyAdTask.PIC, reply.get("ContentType").getAsInt());
		assertArrayEquals(picture, server.file(reply.get("Content").getAsString()));

		final List<String> results = new ArrayList<String>();
		// Outcomes are appended in order, and the list size counts finished tasks for await.
		ICallBack<String> callBack = new ICallBack<String>() {
			public void success(String t) {
				results.add("success");
			}

			public void fail(String t) {
				results.add("fail");
			}
		};
		String appId = AppSystem.getInstance().getAppId();
		ChatMsgEntity sent = new ChatMsgEntity();
		sent.setDate(new java.util.Date());
		// Replying to ad-1 succeeds and sets the entity's state to SUCCESS. The same reply to the
		// unknown ad-x fails and sets FAIL.
		ConcurrenceExcutor.getInstance().appendTask(new ReplyAdTask(new AdReplyReqDTO(appId, "u-1001", "ad-1", "好的", ReplyAdTask.TEXT), sent, callBack));
		await(() -> results.size() == 1);
		assertEquals("success", results.get(0));
		assertEquals(ChatMsgEntity.SUCCESS, sent.getComMeg());

		ChatMsgEntity unknown = new ChatMsgEntity();
		unknown.setDate(new java.util.Date());
		ConcurrenceExcutor.getInstance().appendTask(new ReplyAdTask(new AdReplyReqDTO(appId, "u-1001", "ad-x", "好的", ReplyAdTask.TEXT), unknown, callBack));
		await(() -> results.size() == 2);
		assertEquals("fail", results.get(1));
		assertEquals(ChatMsgEntity.FAIL, unknown.getComMeg());

		// no gold for a message the ad service does not know: the caller hears it
		ConcurrenceExcutor.getInstance().appendTask(new GoldSubLedgerTask(new GoldSubLedgerReqDTO(appId, "u-1001", "ad-x"),
				new ICallBack<Integer>() {
					public void success(Integer count) {
						results.add("gold");
					}

					public void fail(Integer count) {
						results.add("no gold");
					}
				}, null));
		await(() -> results.size() == 3);
		assertEquals("no gold", results.get(2));
	}

	@Test
	public void theMarketPageIsShownOnceItDealsWithBackAndItsApkDownloads() throws Exception {
		// Opening the activity loads the stub's /JHMarket page. The page is served as UTF-8 HTML
		// that calls backAndroid.backDealed().
		JHMarketActivity activity = Robolectric.buildActivity(JHMarketActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.custom_webview);
		String pageUrl = "http://127.0.0.1:" + WebServiceServer.PORT + "/JHMarket";
		assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
		HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
		assertEquals("text/html; charset=UTF-8", page.getContentType());
		String html = JHHttpClient.read(page.getInputStream());
		assertTrue(html.contains("backAndroid.backDealed()"));

		// what the page's script tells, then the page ends loading: no load-failed cover
		((JHMarketActivity.IBackPage) shadowOf(web).getJavascriptInterface("backAndroid")).backDealed();
		shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
		assertEquals(View.GONE, activity.findViewById(R.id.custom_content_loading_faild).getVisibility());
		// a failed load covers the page; a tap on the cover loads it again and shows it
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", pageUrl);
		assertEquals(View.GONE, web.getVisibility());
		activity.findViewById(R.id.custom_content_loading_faild).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		// a link that no app opens leaves the page as it is
		shadowOf(app).checkActivities(true);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://open");
		shadowOf(app).checkActivities(false);

		String apkUrl = "http://127.0.0.1:" + WebServiceServer.PORT
				+ html.substring(html.indexOf("href=\"") + 6, html.indexOf(".apk") + 4);
		HttpURLConnection link = (HttpURLConnection) new URL(apkUrl).openConnection();
		byte[] apk = link.getInputStream().readAllBytes();
		// Downloads are started for both the page and the APK. Only the APK is saved, under its
		// URL's MD5 plus .apk with identical bytes, and with a single notification. No file exists
		// for the page URL.
		shadowOf(web).getDownloadListener().onDownloadStart(pageUrl, "", "", page.getContentType(), html.length());
		shadowOf(web).getDownloadListener().onDownloadStart(apkUrl, "", "", link.getContentType(), apk.length);
		final File saved = new File(FileCache.getInstance(app).createOtherFile(Md5Util.getMD5Str(apkUrl) + ".apk"));
		await(() -> saved.exists() && saved.length() == apk.length);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertFalse(new File(FileCache.getInstance(app).createOtherFile(Md5Util.getMD5Str(pageUrl) + ".apk")).exists());
	}
}
