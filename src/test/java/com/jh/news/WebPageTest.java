/*
 * Tests of two web screens. The upload test opens UploadChromeClient through its static starter,
 * checks the page address with the user id added, and feeds the file chooser one chosen file and
 * one cancel through activity results. The lottery test opens the lottery page from settings, sets
 * up two history entries, and checks that back first goes back in the page history and then closes
 * the screen.
 */
package com.jh.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jh.TestSupport;
import com.jh.common.login.ILoginService;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.more.activity.UploadChromeClient;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.stub.WebServiceServer;
import com.jinher.gold.BaseWebContentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(TestSupport.Runner.class)
public class WebPageTest extends TestSupport {


	@Test
	public void anUploadPageGetsTheUserAndTheChosenFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The server is started and the user logged in so the user id, u-1001, is known when the
		// page opens.
		server = new WebServiceServer().start();
		ILoginService.getIntance().login(app, "13800000001", "secret1");
		CusTomTable page = new CusTomTable();
		page.setHrefUrl("http://127.0.0.1:18680/btp/form?appId=8d2b1a70");
		page.setName("投稿");
		// A plain Activity is enough to start the page, and its started intent is captured.
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		UploadChromeClient.startHtmlActivity(settings, page);
		Intent started = shadowOf(settings).getNextStartedActivity();
		// The starter adds the user id to the page address and saves the result under custom_url
		// in the web_sp preferences.
		assertEquals("http://127.0.0.1:18680/btp/form?appId=8d2b1a70&userId=u-1001",
				app.getSharedPreferences("web_sp", Context.MODE_PRIVATE).getString("custom_url", null));

		UploadChromeClient activity = Robolectric.buildActivity(UploadChromeClient.class, started).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.custom_webview);
		// The web view loads the saved address, with the user id added.
		assertEquals(page.getHrefUrl() + "&userId=u-1001", shadowOf(web).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		final List<Uri[]> answers = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				answers.add(value);
			}
		};
		// Returning true means the page takes the callback; the chooser is started with a result
		// request.
		assertTrue(chrome.onShowFileChooser(web, input, null));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		Uri file = Uri.parse("content://files/report.pdf");
		// Request code 11 with RESULT_OK passes an array of the one chosen file to the callback.
		shadowOf(activity).callOnActivityResult(11, Activity.RESULT_OK, new Intent().setData(file));
		chrome.onShowFileChooser(web, input, null);
		// A cancel passes null, so the two answers are the file array and null.
		shadowOf(activity).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
		assertEquals(2, answers.size());
		assertArrayEquals(new Uri[] { file }, answers.get(0));
		assertNull(answers.get(1));
		// The stored callback is cleared after each answer.
		assertTrue(activity.mUploadMessage == null);
	}

	@Test
	public void theLotteryPageGoesBackInItsHistoryThenCloses() throws Exception {
		serveLoggedIn();
		// The phone-state permission is granted before the lottery entry is clicked.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.lotteryInfo).performClick();
		BaseWebContentActivity lottery = Robolectric.buildActivity(BaseWebContentActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		WebView web = find(lottery.getWindow().getDecorView(), WebView.class);
		String first = shadowOf(web).getLastLoadedUrl();
		// The first address is the lottery list page, followed by the app id.
		assertTrue(first.startsWith("http://127.0.0.1:18680/lottInfo/list?appId="));
		// false means a link inside the lottery site loads in the same web view.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18680/lottInfo/1"));
		// the two pages shown, as the view keeps them
		shadowOf(web).pushEntryToHistory(first);
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:18680/lottInfo/1");

		// A back key down with history behind it goes back one page and keeps the screen open.
		lottery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(lottery.isFinishing());
		// The next full back press finishes the screen.
		lottery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lottery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(lottery.isFinishing());
	}
}
