/*
 * Tests of how pushed news, disclosure replies and system messages are handled once pulled.
 * pushNews sends one packet through push() and pullMessages() and returns its handle, and each
 * test then waits for the effects it expects: a row in news_message, a notification, an ack, a
 * contact message or a stored disclosure. setUp serves a logged-in user and reports this app's
 * home as the top task; the disclosure-notice test replaces that task with another app's before
 * pushing. Waits poll with await because the messages are handled off the test thread.
 */
package com.jh.news;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.pullMessages;
import static com.jh.TestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.more.activity.AppSettingActivity;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.v4.HomePaperActivity;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(TestSupport.Runner.class)
public class NewsPushTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		serveLoggedIn();
		// the home screen of this app is in front
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The running-tasks list that ActivityManager returns is set to one task whose top
		// activity is this app's HomePaperActivity.
		task.topActivity = new ComponentName(app, HomePaperActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}


	/**
	 * The returned packet handle lets a test check how often the packet was acked and whether its
	 * command was freed.
	 */
	private static long pushNews(String id, String json) {
		long packet = push("u-1001", "BUSI_MSG", "XNS_PUSH", "PUSH_MSG", id, json);
		pullMessages();
		return packet;
	}

	@Test
	public void newsNotifiesIsStoredAndMarksTheSettingsBadge() throws Exception {
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// AppType 1 with IsShow true is the news kind that is both notified and stored; BizId and
		// the part ids identify the item.
		long packet = pushNews("n-1", "{\"AppType\":1,\"IsShow\":true,\"BizId\":\"b-1\",\"FirstPartId\":\"p-01\",\"PartId\":\"p-01\",\"Title\":\"今日要闻\"}");
		// handed to its processor, then acked and freed once
		await(() -> NewsMessageDBHelper.getUserPreferences(app) == 1 && shadowOf(notifications).size() == 1
				&& jni_socket_api.acks(packet) == 1);
		// settle lets any remaining work run, so the next assertion would see a second ack if one
		// were sent.
		settle();
		assertEquals(1, jni_socket_api.acks(packet));
		// After the free, no "xns" command can be read from the packet.
		assertNull(jni_socket_api.GetCommand(packet, "xns"));
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.have_a_newst_news), shadowOf(notice).getContentTitle());
		assertEquals("今日要闻", shadowOf(notice).getContentText());
		// Exactly one row, so the push is stored once.
		assertEquals(1, NewsMessageDBHelper.getInstance(app).getReadableDatabase()
				.rawQuery("select * from news_message", null).getCount());
	}

	@Test
	public void disclosureRepliesAreFetchedAndSystemMessagesReachTheContacts() throws Exception {
		// An AppType 3 push makes the app fetch the disclosure reply and store it for the user.
		pushNews("n-3", "{\"AppType\":3,\"Title\":\"爆料回复\"}");
		final DisclosedInfoDTO[] stored = new DisclosedInfoDTO[1];
		// The query is asynchronous, so each poll issues it again and the callback fills stored[0]
		// when a record comes back.
		await(() -> {
			RevelationDBHelper.getInstance().getLastDisclose("u-1001", new QueryCallBack<DisclosedInfoDTO>() {
				@Override
				public void finish(Object result) {
					stored[0] = getData();
				}
			});
			return stored[0] != null;
		});
		assertEquals("d-1", stored[0].getId());

		// a system message, then a news in the same packet: both are told
		pushNews("[\"n-4\",\"n-7\"]", GsonUtil.format(Arrays.asList(
				Arrays.asList("{\"AppType\":4,\"Title\":\"系统维护通知\"}"),
				Arrays.asList("{\"AppType\":1,\"IsShow\":true,\"BizId\":\"b-7\",\"PartId\":\"p-01\",\"Title\":\"晚间新闻\"}"))));
		// The second packet carries two message ids and two message arrays, handled in order.
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The system message is filed as a chat message under the system_msg key for the user, and
		// the news still gets its own notification.
		await(() -> ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u-1001", "system_msg", "system_msg", null, 10)
				.size() == 1 && shadowOf(notifications).getAllNotifications().stream()
						.anyMatch(notice -> "晚间新闻".equals(shadowOf(notice).getContentText())));
		assertEquals("系统维护通知", ContactDetailHelper.getInstance(app)
				.queryAdviewsChatMsg("u-1001", "system_msg", "system_msg", null, 10).get(0).getMessage());
	}

	@Test
	public void pushSwitchedOffInSettingsStopsTheNewsNotification() throws Exception {
		// One click on the push checkbox switches news notifications off in the stored settings.
		AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.setting_push)).performClick();
		pushNews("n-5", "{\"AppType\":1,\"IsShow\":true,\"BizId\":\"b-5\",\"PartId\":\"p-01\",\"Title\":\"晚间新闻\"}");
		// The message is still counted for the settings badge, so once the count is 1 the push has
		// been handled and the empty notification list is final.
		await(() -> NewsMessageDBHelper.getUserPreferences(app) == 1);
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void theDisclosureNoticeNamesTheFeatureAndItsScreenListsTheAnswers() throws Exception {
		// Another app's activity is now on top, so the reply is notified instead of being handled
		// in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		pushNews("n-6", "{\"AppType\":3,\"Title\":\"爆料回复\"}");
		await(() -> shadowOf(notifications).size() == 1);
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		// The notification text is a fixed line about a new reply, not the pushed title.
		assertEquals("您的爆料有了新回复", shadowOf(notice).getContentText());
		settle();

		// The notification's pending intent holds the intent that opens the disclosure screen.
		Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
		final NewsDisclosedActivity screen = Robolectric.buildActivity(NewsDisclosedActivity.class, opened).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lv_contacts);
		// The screen loads its replies on its own, so the list is polled until its single entry
		// arrives.
		await(() -> list.getCount() == 1);
		assertEquals("路灯坏了", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText()
				.toString());
	}
}
