package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The news article screen, a plain screen here.
 */
public class NewsContentActivity extends Activity {
	public static Intent getIntent(Context context, String newsId, String partName, String from, String title,
			String partId) {
		return new Intent(context, NewsContentActivity.class).putExtra("newsId", newsId).putExtra("partName", partName)
				.putExtra("from", from).putExtra("title", title).putExtra("partId", partId);
	}
}
