package com.jh.news.news.activity;

import android.os.Bundle;

import com.jh.news.R;
import com.jh.news.com.activity.NewsListActivity;
import com.jh.news.news.model.CommentDTO;
import com.jh.news.news.model.NewsDTO;
import com.jh.news.v4.HttpRequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's comments and favourite news, as the news service holds them; a tap opens
 * the news.
 */
public class MyCommentAndFavouriteActivity extends NewsListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListContent(R.layout.activity_index, "我的评论与收藏", "还没有评论和收藏");
		load(new Rows() {
			@Override
			public List<Row> load() throws Exception {
				List<Row> rows = new ArrayList<Row>();
				for (CommentDTO comment : HttpRequestUtil.getMyComments()) {
					rows.add(new Row(comment.getNewsTitle(), "我的评论：" + comment.getContent(),
							NewsContentActivity.getIntent(MyCommentAndFavouriteActivity.this, comment.getNewsId(), null,
									null, comment.getNewsTitle(), null)));
				}
				for (NewsDTO news : HttpRequestUtil.getMyFavorites()) {
					rows.add(new Row(news.getTitle(), "我的收藏",
							NewsContentActivity.getIntent(MyCommentAndFavouriteActivity.this, news, null)));
				}
				return rows;
			}
		});
	}
}
