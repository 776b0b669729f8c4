package com.jinher.gold;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of its "url" extra, titled by its "name" extra.
 */
public class BaseWebContentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		setTitle(getIntent().getStringExtra("name"));
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
