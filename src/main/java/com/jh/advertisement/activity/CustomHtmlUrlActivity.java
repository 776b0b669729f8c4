/*
 * Shows one CusTomTable's page in a WebView. startHtmlActivity packs the table into the intent,
 * and onCreate reads it back, titles the screen with its name and loads the address pageUrl gives.
 * A subclass overrides pageUrl or setUploadChromeClient to change the address or the chrome
 * client.
 */
package com.jh.advertisement.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jh.news.R;
import com.jh.paymentcomponentinterface.model.CusTomTable;

/**
 * Shows the web page of the CusTomTable it is started with; back goes back in the page history.
 */
public class CustomHtmlUrlActivity extends Activity {
	protected WebView mWebView;

	public static void startHtmlActivity(Context context, CusTomTable cusTomTable) {
		Intent intent = new Intent(context, CustomHtmlUrlActivity.class);
		intent.putExtra("custom", cusTomTable);
		// NEW_TASK lets a non-activity context, such as the application, start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_content_jh);
		final View loading = findViewById(R.id.custom_content_loading);
		mWebView = (WebView) findViewById(R.id.custom_webview);
		// The loading view is hidden on every finished page load, the first included; hiding a
		// view that is already gone changes nothing.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		// Set before loadUrl so a subclass's chrome client is in place for the first page.
		setUploadChromeClient();
		// Read under the same "custom" key that startHtmlActivity writes; an intent without it
		// gives null, and the next line then throws.
		CusTomTable page = (CusTomTable) getIntent().getSerializableExtra("custom");
		setTitle(page.getName());
		mWebView.loadUrl(pageUrl(page));
	}

	/**
	 * The address of the page to show.
	 */
	protected String pageUrl(CusTomTable page) {
		return page.getHrefUrl();
	}

	/**
	 * The hook for the page's chrome client.
	 */
	protected void setUploadChromeClient() {
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no page history the key falls through to the default handling, which closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
