/*
 * Shows a picture-set article. The inherited article screen is laid out first, then one full-width
 * image per picture address is appended under the article body. getIntent puts the news id, title
 * and column id on the intent as extras.
 */
package com.jh.news.imageandtest.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.NewsDTO;

/**
 * The picture-set article screen: the article screen, with the pictures of the set under its
 * text, each a placeholder until it is loaded.
 */
public class AtlasContentActivity extends NewsContentActivity {
	public static Intent getIntent(Context context, String newsId, String title, String partId) {
		return new Intent(context, AtlasContentActivity.class).putExtra("newsId", newsId).putExtra("title", title)
				.putExtra("partId", partId);
	}

	@Override
	protected void showArticle(NewsDTO news) {
		// The parent lays out the article first, so news_body is in place to take the pictures.
		super.showArticle(news);
		LinearLayout body = (LinearLayout) findViewById(R.id.news_body);
		// A news with no picture list gets no images added.
		if (news.getPictures() != null) {
			for (String picture : news.getPictures()) {
				ImageView view = new ImageView(this);
				view.setAdjustViewBounds(true);
				view.setPadding(0, 8, 0, 8);
				body.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// R.drawable.icon stands in until the picture arrives.
				ImageLoader.load(this, view, picture, R.drawable.icon);
			}
		}
	}
}
