package com.jh.news.imageandtest.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The picture-set article screen, a plain screen here.
 */
public class AtlasContentActivity extends Activity {
	public static Intent getIntent(Context context, String newsId, String title, String partId) {
		return new Intent(context, AtlasContentActivity.class).putExtra("newsId", newsId).putExtra("title", title)
				.putExtra("partId", partId);
	}
}
