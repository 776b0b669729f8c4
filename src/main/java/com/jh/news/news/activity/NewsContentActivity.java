package com.jh.news.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.news.model.NewsDTO;
import com.jh.news.v4.HttpRequestUtil;

/**
 * The news article screen: the title it is opened with, then the article that the news service
 * returns for its newsId, under its column's name.
 */
public class NewsContentActivity extends NewsBaseActivity {
	public static Intent getIntent(Context context, String newsId, String partName, String from, String title,
			String partId) {
		return new Intent(context, NewsContentActivity.class).putExtra("newsId", newsId).putExtra("partName", partName)
				.putExtra("from", from).putExtra("title", title).putExtra("partId", partId);
	}

	/**
	 * The screen of a listed news item: the picture-set screen for a picture set, else the article.
	 */
	public static Intent getIntent(Context context, NewsDTO news, String partName) {
		if (news.getNewsType() == 1) {
			return AtlasContentActivity.getIntent(context, news.getId(), news.getTitle(), news.getPartId())
					.putExtra("partName", partName);
		}
		return getIntent(context, news.getId(), partName, null, news.getTitle(), news.getPartId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String partName = getIntent().getStringExtra("partName");
		setTitledContent(R.layout.news_content, TextUtils.isEmpty(partName) ? getString(R.string.app_name) : partName);
		final TextView title = (TextView) findViewById(R.id.news_title);
		title.setText(getIntent().getStringExtra("title"));
		final String newsId = getIntent().getStringExtra("newsId");
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			NewsDTO news;

			@Override
			public void doTask() throws JHException {
				news = HttpRequestUtil.getNewsContent(newsId);
				if (news == null) {
					throw new JHException("no news " + newsId);
				}
			}

			@Override
			public void success() {
				title.setText(news.getTitle());
				showArticle(news);
			}

			@Override
			public void fail(String errorMessage) {
				((TextView) findViewById(R.id.news_text)).setText("加载失败");
			}
		});
	}

	/**
	 * Shows the body of the article.
	 */
	protected void showArticle(NewsDTO news) {
		((TextView) findViewById(R.id.news_text)).setText(news.getContent());
	}
}
