/*
 * Tests of the settings screen and the screens its entries open, for a guest and for logged-in
 * users. The class starts its own web-service server once before all tests and stops it after
 * them. open() builds a fresh SettingActivity, text() reads a TextView by id, and entry() clicks
 * an entry, checks which activity it started and builds that activity from the captured intent, so
 * each screen is made from the intent the app sends. Logins go through ILoginService, and the
 * tests wait on stored preferences or visible views for the asynchronous results.
 */
package com.jh.news;

import static com.jh.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.common.interest.FavoriterSet;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.news.more.activity.AppAboutActivity;
import com.jh.news.more.activity.NewsSearchActivity;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.MyCommentAndFavouriteActivity;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.stub.WebServiceServer;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestSupport.Runner.class)
public class SettingsTest extends TestSupport {
	/**
	 * Static, so the one server started in startServer is shared by every test of the class.
	 */
	private static WebServiceServer server;

	/** The service is up when each test's application starts. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new WebServiceServer().start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * A new activity per call, so each one reads the stored settings again.
	 */
	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String text(SettingActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void aGuestIsShownAsNotLoggedInAndAskedToLogIn() throws Exception {
		SettingActivity settings = open();
		// Without a login the user name shows the not-logged-in text, and the subscriptions entry
		// sends the guest to LoginActivity.
		assertEquals("未登录", text(settings, R.id.userName));
		settings.findViewById(R.id.favorite_set).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUserAutoReadAndMessageBadgeShow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The login result is saved asynchronously; the wait passes once the "user" key is in the
		// news_user preferences.
		ILoginService.getIntance().login(app, "13800000001", "secret1");
		await(() -> app.getSharedPreferences("news_user", Context.MODE_PRIVATE).contains("user"));
		// One unread message is recorded before the screen opens, so the message-center badge
		// starts in its has-message state.
		NewsMessageDBHelper.setUserPreferences(app, 1);
		final SettingActivity settings = open();
		await(() -> "张三".equals(text(settings, R.id.userName)));
		assertEquals("天天读新闻", text(settings, R.id.userSignature));
		// The sex icon is picked by resource id; the served user gives the female drawable.
		assertEquals(R.drawable.female, shadowOf(settings.findViewById(R.id.userSex).getBackground()).getCreatedFromResId());

		View badge = settings.findViewById(R.id.setting_message_center);
		assertEquals(R.drawable.selector_activity_about_havemsg, shadowOf(badge.getBackground()).getCreatedFromResId());
		// Opening the message center resets the unread count to 0 and the entry goes back to the
		// plain frame background.
		badge.performClick();
		assertEquals(0, NewsMessageDBHelper.getUserPreferences(app));
		assertEquals(R.drawable.frame_bottom, shadowOf(badge.getBackground()).getCreatedFromResId());

		// The auto-read choice is stored, and a new screen reads it back as selected with the on
		// icon.
		settings.findViewById(R.id.setting_voice_auto).performClick();
		assertTrue(UserSettingHelper.isAutoSpeech(app));
		SettingActivity again = open();
		assertTrue(again.findViewById(R.id.setting_voice_auto).isSelected());
		assertEquals(R.drawable.auto_read_on,
				shadowOf(((ImageView) again.findViewById(R.id.iv_setting_voice_auto)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void thePublishEntryFollowsTheOwnerKind() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences owner = app.getSharedPreferences("publishcontent", Context.MODE_PRIVATE);
		// The owner kind is written to the publishcontent preferences during app start, so the
		// test waits for "Enterprise" before opening settings.
		await(() -> "Enterprise".equals(owner.getString("publishcontent", "")));
		ILoginService.getIntance().login(app, "13800000001", "secret1");
		final SettingActivity enterprise = open();
		// For an enterprise owner the manager entry is shown once the user's data arrives.
		await(() -> enterprise.findViewById(R.id.setting_manager_info).getVisibility() == View.VISIBLE);

		// commit() writes at once, so the next screen reads "Personal" and hides the entry.
		owner.edit().putString("publishcontent", "Personal").commit();
		final SettingActivity other = open();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, other.findViewById(R.id.setting_manager_info).getVisibility());
		// A second account gets the entry again under the personal owner kind, so its visibility
		// depends on the user as well.
		ILoginService.getIntance().login(app, "13800000009", "secret9");
		final SettingActivity subUser = open();
		await(() -> subUser.findViewById(R.id.setting_manager_info).getVisibility() == View.VISIBLE);
	}

	/** The screen that a tap on the Settings entry opens, made as the app makes it. */
	private static <T extends Activity> T entry(SettingActivity settings, int id, Class<T> screen) {
		// The click must start exactly the expected screen; the class name check fails the test
		// otherwise.
		settings.findViewById(id).performClick();
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(screen, opened).setup().get();
	}

	private static ListView list(Activity screen) {
		// The list screens opened here all use the lv_contacts id.
		return (ListView) screen.findViewById(R.id.lv_contacts);
	}

	@Test
	public void aGuestLogsInFromTheSubscriptionsEntryAndSettingsShowsTheUser() throws Exception {
		// The controller is kept so the settings screen can be paused and resumed around the login
		// screen.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		final SettingActivity settings = controller.get();
		final LoginActivity login = entry(settings, R.id.favorite_set, LoginActivity.class);
		// Pausing settings matches the app, where the login screen covers it.
		controller.pause();
		((TextView) login.findViewById(R.id.login_account)).setText("13800000001");
		// With a password missing the login is refused locally with a toast, before any request.
		login.findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		await(() -> ShadowToast.getTextOfLatestToast().equals("登录失败：账号或密码错误"));
		// The server log shows that no Login request with an empty password was sent.
		assertTrue(server.received("Login").stream().noneMatch(r -> r.get("password").getAsString().isEmpty()));

		((TextView) login.findViewById(R.id.login_password)).setText("secret1");
		login.findViewById(R.id.login_button).performClick();
		// A good login finishes the login screen; resuming settings then makes it read the user
		// again.
		await(() -> login.isFinishing());
		controller.resume();
		await(() -> {
			// Each poll idles two simulated seconds so delayed work posted on resume can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return "张三".equals(text(settings, R.id.userName));
		});
	}

	@Test
	public void theUsersSubscriptionsCommentsAndFavouritesAreListed() throws Exception {
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), "13800000001", "secret1");
		SettingActivity settings = open();
		final FavoriterSet parts = entry(settings, R.id.favorite_set, FavoriterSet.class);
		// Two subscribed columns are listed; the first tile text is checked through a view made by
		// the adapter.
		await(() -> list(parts).getCount() == 2);
		assertEquals("财经", ((TextView) list(parts).getAdapter().getView(0, null, list(parts)).findViewById(R.id.tv_name)).getText().toString());

		final MyCommentAndFavouriteActivity mine = entry(settings, R.id.mycomment_rl, MyCommentAndFavouriteActivity.class);
		await(() -> list(mine).getCount() == 2);
		// Position 0 opens news n-102 and position 1 opens n-201, each passed as the newsId extra.
		list(mine).performItemClick(null, 0, 0);
		assertEquals("n-102", shadowOf(mine).getNextStartedActivity().getStringExtra("newsId"));
		list(mine).performItemClick(null, 1, 0);
		assertEquals("n-201", shadowOf(mine).getNextStartedActivity().getStringExtra("newsId"));
	}

	@Test
	public void aSearchListsTheMatchingNewsAndOpensOne() throws Exception {
		final NewsSearchActivity search = entry(open(), R.id.search_rl, NewsSearchActivity.class);
		// The SearchNews count is taken first so the empty search can be shown to send nothing.
		int searches = server.received("SearchNews").size();
		search.findViewById(R.id.search_button).performClick();
		// With no search words the button sends no request; settle lets any pending one run before
		// the count is compared.
		settle();
		assertEquals(searches, server.received("SearchNews").size());

		((TextView) search.findViewById(R.id.search_words)).setText("供暖");
		search.findViewById(R.id.search_button).performClick();
		// One search word gives a single match, and tapping it opens NewsContentActivity for
		// n-103.
		await(() -> list(search).getCount() == 1);
		list(search).performItemClick(null, 0, 0);
		Intent article = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("n-103", article.getStringExtra("newsId"));
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() throws Exception {
		AppAboutActivity about = entry(open(), R.id.btnGoAppAbout, AppAboutActivity.class);
		// The about screen shows the app name and the version line from the app's own data.
		assertEquals("新闻", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}
}
