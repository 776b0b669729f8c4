package com.jinher.gold;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of its "url" extra, titled by its "name" extra; links load in the same view, and
 * back goes back in the page history before it closes the screen.
 */
public class BaseWebContentActivity extends Activity {
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		web = new WebView(this);
		// With a client set, links load inside this view instead of going to a browser.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		setTitle(getIntent().getStringExtra("name"));
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the screen stays open while history remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
