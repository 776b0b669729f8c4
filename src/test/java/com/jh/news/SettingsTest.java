package com.jh.news;

import static com.jh.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.stub.WebServiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {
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

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String text(SettingActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void aGuestIsShownAsNotLoggedInAndAskedToLogIn() throws Exception {
		SettingActivity settings = open();
		assertEquals("未登录", text(settings, R.id.userName));
		settings.findViewById(R.id.favorite_set).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUserAutoReadAndMessageBadgeShow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ILoginService.getIntance().login(app, "13800000001", "secret1");
		await(() -> app.getSharedPreferences("news_user", Context.MODE_PRIVATE).contains("user"));
		NewsMessageDBHelper.setUserPreferences(app, 1);
		final SettingActivity settings = open();
		await(() -> "张三".equals(text(settings, R.id.userName)));
		assertEquals("天天读新闻", text(settings, R.id.userSignature));
		assertEquals(R.drawable.female, shadowOf(settings.findViewById(R.id.userSex).getBackground()).getCreatedFromResId());

		View badge = settings.findViewById(R.id.setting_message_center);
		assertEquals(R.drawable.selector_activity_about_havemsg, shadowOf(badge.getBackground()).getCreatedFromResId());
		badge.performClick();
		assertEquals(0, NewsMessageDBHelper.getUserPreferences(app));
		assertEquals(R.drawable.frame_bottom, shadowOf(badge.getBackground()).getCreatedFromResId());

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
		await(() -> "Enterprise".equals(owner.getString("publishcontent", "")));
		ILoginService.getIntance().login(app, "13800000001", "secret1");
		final SettingActivity enterprise = open();
		await(() -> enterprise.findViewById(R.id.setting_manager_info).getVisibility() == View.VISIBLE);

		owner.edit().putString("publishcontent", "Personal").commit();
		final SettingActivity other = open();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, other.findViewById(R.id.setting_manager_info).getVisibility());
		ILoginService.getIntance().login(app, "13800000009", "secret9");
		final SettingActivity subUser = open();
		await(() -> subUser.findViewById(R.id.setting_manager_info).getVisibility() == View.VISIBLE);
	}
}
