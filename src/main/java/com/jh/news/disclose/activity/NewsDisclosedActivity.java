/*
 * Lists the current user's disclosures from the local database, then pulls newer ones from the
 * server. Each fetch shows the stored rows at once, reads the newest stored date, asks for up to
 * 20 entries after it, saves them and redraws from the database. While the screen is open it is
 * the application's disclosure callback, so an arriving answer triggers the same fetch; onDestroy
 * removes it.
 */
package com.jh.news.disclose.activity;

import android.os.Bundle;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.news.R;
import com.jh.news.com.activity.NewsListActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.disclose.controller.GetDiscloseInfoTask;
import com.jh.news.disclose.controller.IGetDisclosedInfoResult;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.usercenter.model.UserSettingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's disclosures and their answers: the stored ones, then those newer fetched from the
 * news service each time the screen shows or an answer is told while it is open (the application
 * leaves that fetch to this screen while it is in front).
 */
public class NewsDisclosedActivity extends NewsListActivity implements IDisclosedArrive {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hint appears when no disclosure is stored.
		setListContent(R.layout.activity_index, getString(R.string.disclose), "暂无爆料");
		NewsApplication.getInstance().setDisclosedCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opening the screen clears the new-disclosure mark.
		UserSettingHelper.setHasNewDiscloseMessage(this, false);
		fetch();
	}

	@Override
	protected void onDestroy() {
		// Cleared before super, so the application no longer calls a destroyed screen.
		NewsApplication.getInstance().setDisclosedCallback(null);
		super.onDestroy();
	}

	@Override
	public void hasNewDisclosed(String title) {
		fetch();
	}

	private void fetch() {
		final String userId = ContextDTO.getCurrentUserId();
		showStored(userId);
		RevelationDBHelper.getInstance().getLastDisclose(userId, new QueryCallBack<DisclosedInfoDTO>() {
			@Override
			public void finish(Object result) {
				DisclosedInfoDTO last = getData();
				// With nothing stored, the date is null and the service returns from the start;
				// the page is index 0 with a count of 20.
				ConcurrenceExcutor.getInstance().appendTask(new GetDiscloseInfoTask(last == null ? null : last
						.getCreateDate(), 20, 0, new IGetDisclosedInfoResult() {
					@Override
					public void success(List<DisclosedInfoDTO> data) {
						for (DisclosedInfoDTO info : data) {
							RevelationDBHelper.getInstance().save(info);
						}
						showStored(userId);
					}

					// On failure, the stored rows already shown stay.
					@Override
					public void fail() {
					}
				}));
			}
		});
	}

	/**
	 * Rows carry no intent, so tapping one opens nothing.
	 */
	private void showStored(String userId) {
		RevelationDBHelper.getInstance().getDisclosures(userId, new QueryCallBack<List<DisclosedInfoDTO>>() {
			@Override
			public void finish(Object result) {
				final List<Row> rows = new ArrayList<Row>();
				for (DisclosedInfoDTO info : getData()) {
					rows.add(new Row(info.getTitle(), info.getContent(), null));
				}
				// The query result may arrive off the main thread, so the list is changed only on
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						show(rows);
					}
				});
			}
		});
	}
}
