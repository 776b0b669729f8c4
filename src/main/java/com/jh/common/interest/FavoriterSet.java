/*
 * Lists the logged-in user's subscribed columns under the title "我的订阅", with the empty text
 * "还没有订阅栏目" when there are none.
 */
package com.jh.common.interest;

import android.os.Bundle;

import com.jh.news.R;
import com.jh.news.com.activity.NewsListActivity;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.v4.HttpRequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns the logged-in user subscribed to, as the news service holds them.
 */
public class FavoriterSet extends NewsListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListContent(R.layout.activity_index, "我的订阅", "还没有订阅栏目");
		// Rows come from HttpRequestUtil.getSubscribedParts and show only the part name; an
		// exception there leaves Rows.load for its caller.
		load(new Rows() {
			@Override
			public List<Row> load() throws Exception {
				List<Row> rows = new ArrayList<Row>();
				for (SideiItemDto part : HttpRequestUtil.getSubscribedParts()) {
					rows.add(new Row(part.getPartName(), null, null));
				}
				return rows;
			}
		});
	}
}
