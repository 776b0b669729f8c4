package com.jinher.gold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jh.news.R;
import com.jh.news.com.activity.NewsListActivity;
import com.jinher.gold.controller.NewEarnGoldMethodMessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The gold screen: the new ways to earn gold that were told, which are then looked at, so the
 * gold button's red point goes.
 */
public class GoldMainActivity extends NewsListActivity {
	public static void startGoldApp(Context context) {
		Intent intent = new Intent(context, GoldMainActivity.class);
		// NEW_TASK lets callers start it from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListContent(R.layout.activity_index, "金币", "暂无新的赚金币方式");
		NewEarnGoldMethodMessageManager manager = NewEarnGoldMethodMessageManager.getManager(this);
		List<Row> rows = new ArrayList<Row>();
		for (String earn : manager.getNoUserEarns()) {
			rows.add(new Row(earn, "新的赚金币方式", null));
		}
		show(rows);
		// Cleared only after the rows are built, so the ways are shown once and then no longer
		// count as untried.
		manager.clearEarns();
	}
}
