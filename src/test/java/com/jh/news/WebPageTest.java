package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jh.TestSupport;
import com.jh.common.login.ILoginService;
import com.jh.news.more.activity.UploadChromeClient;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.stub.WebServiceServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends TestSupport {


	@Test
	public void anUploadPageGetsTheUserAndTheChosenFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = new WebServiceServer().start();
		ILoginService.getIntance().login(app, "13800000001", "secret1");
		CusTomTable page = new CusTomTable();
		page.setHrefUrl("http://127.0.0.1:18680/btp/form?appId=8d2b1a70");
		page.setName("投稿");
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		UploadChromeClient.startHtmlActivity(settings, page);
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals("http://127.0.0.1:18680/btp/form?appId=8d2b1a70&userId=u-1001",
				app.getSharedPreferences("web_sp", android.content.Context.MODE_PRIVATE).getString("custom_url", null));

		UploadChromeClient activity = Robolectric.buildActivity(UploadChromeClient.class, started).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.custom_webview);
		assertEquals(page.getHrefUrl(), shadowOf(web).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		final List<Uri> answers = new ArrayList<Uri>();
		ValueCallback<Uri> page1 = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				answers.add(value);
			}
		};
		java.lang.reflect.Method choose = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		choose.setAccessible(true);
		choose.invoke(chrome, page1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		Uri file = Uri.parse("content://files/report.pdf");
		shadowOf(activity).callOnActivityResult(11, Activity.RESULT_OK, new Intent().setData(file));
		choose.invoke(chrome, page1);
		shadowOf(activity).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
		assertEquals(2, answers.size());
		assertEquals(file, answers.get(0));
		assertNull(answers.get(1));
		assertTrue(activity.mUploadMessage == null);
	}
}
