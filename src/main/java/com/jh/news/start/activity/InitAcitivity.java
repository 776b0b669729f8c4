package com.jh.news.start.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.bean.PaperDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.limit.callback.IGetUserGroupDataCallback;
import com.jh.news.limit.dto.ReturnAppGroupDTO;
import com.jh.news.limit.task.GetUserGroupDataTask;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.news.v4.newui.HomeActivityGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: opens the home that appId.xml's layoutType picks (the sliding-menu home for "0",
 * the grid home otherwise) and finishes. For the sliding-menu home it loads the first-level columns
 * in the background, for the home that waits on them.
 */
public class InitAcitivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paper = "0".equals(AppSystem.getInstance().readXMLFromAssets("appId.xml", "layoutType"));
		if (paper) {
			ConcurrenceExcutor.getInstance().appendTask(new LoadColumnsTask(getApplicationContext()));
		}
		startActivity(new Intent(this, paper ? HomePaperActivity.class : HomeActivityGrid.class));
		finish();
	}

	private static class LoadColumnsTask extends BaseTask {
		private final SharedPreferences sp;
		private List<SideiItemDto> columns;

		LoadColumnsTask(Context context) {
			sp = context.getSharedPreferences("startinitactivity", Context.MODE_PRIVATE);
		}

		@Override
		public void doTask() throws JHException {
			final PaperDto paper = new PaperDto();
			paper.setPaperId(AppSystem.getInstance().getAppId());
			paper.setAccountType(0);
			final List<String> groups = new ArrayList<String>();
			if (ILoginService.getIntance().isUserLogin()) {
				GetUserGroupDataTask task = new GetUserGroupDataTask();
				task.setCallback(new IGetUserGroupDataCallback() {
					@Override
					public void arrangeUserGroupData(List<ReturnAppGroupDTO> groupIds) {
						paper.setAccountType(1);
						for (ReturnAppGroupDTO group : groupIds) {
							groups.add(group.getId());
						}
					}
				});
				task.doTask();
				task.success();
			}
			paper.setGroupIds(groups);
			try {
				columns = HttpRequestUtil.GetOneLevelPartDto(paper);
			} catch (Exception e) {
				throw new JHException(e);
			}
			OneLevelColumnHelper.getInstance().inserts(columns);
		}

		@Override
		public void success() {
			sp.edit().putBoolean("isFirstPartsSuccess", true).putBoolean("finish_firstParts", true).commit();
			IAddResult waiting = NewsApplication.getInstance().getFristPartNewsAddResult();
			if (waiting != null) {
				waiting.success(columns);
			}
		}

		@Override
		public void fail(String errorMessage) {
			sp.edit().putBoolean("finish_firstParts", true).commit();
			IAddResult waiting = NewsApplication.getInstance().getFristPartNewsAddResult();
			if (waiting != null) {
				waiting.fail(null);
			}
		}
	}
}
