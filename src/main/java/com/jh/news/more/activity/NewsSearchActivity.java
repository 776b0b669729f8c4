package com.jh.news.more.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.com.activity.NewsListActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.NewsDTO;
import com.jh.news.v4.HttpRequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The news search screen: the news whose titles hold the words typed, from the news service; a
 * tap opens the article.
 */
public class NewsSearchActivity extends NewsListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListContent(R.layout.news_search, "搜索", "没有找到相关新闻");
		final TextView words = (TextView) findViewById(R.id.search_words);
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String typed = words.getText().toString().trim();
				if (TextUtils.isEmpty(typed)) {
					showToast("请输入关键词");
					return;
				}
				load(new Rows() {
					@Override
					public List<Row> load() throws Exception {
						List<Row> rows = new ArrayList<Row>();
						for (NewsDTO news : HttpRequestUtil.searchNews(typed)) {
							rows.add(new Row(news.getTitle(), news.getContent(),
									NewsContentActivity.getIntent(NewsSearchActivity.this, news, null)));
						}
						return rows;
					}
				});
			}
		});
	}
}
