/*
 * Keeps the ids of untried ways to earn gold in a private preferences string set, so duplicates
 * collapse and order is not kept. Pushed gold messages add ids, while the gold screen and login
 * changes clear them. A nested task can also fetch the logged-in user's list from the gold service
 * and hand it to a callback without storing it.
 */
package com.jinher.gold.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The new ways to earn gold that the user has not tried, which light the gold button's red point.
 */
public class NewEarnGoldMethodMessageManager {
	public interface IGetNoUserEarnCallBack {
		void doTaskWithData(List<String> list);
	}

	private static NewEarnGoldMethodMessageManager manager;
	private final SharedPreferences sp;

	private NewEarnGoldMethodMessageManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("gold_earns", Context.MODE_PRIVATE);
	}

	public static synchronized NewEarnGoldMethodMessageManager getManager(Context context) {
		if (manager == null) {
			manager = new NewEarnGoldMethodMessageManager(context);
		}
		return manager;
	}

	public synchronized List<String> getNoUserEarns() {
		// Returns a copy, so callers may change the list without touching the stored set.
		return new ArrayList<String>(sp.getStringSet("earns", new HashSet<String>()));
	}

	public synchronized void setNoUserEarns(List<String> earns) {
		sp.edit().putStringSet("earns", new HashSet<String>(earns)).commit();
	}

	/**
	 * The read, add and write are synchronized, so two ids added at once both survive; an id
	 * already present changes nothing.
	 */
	public synchronized void addNoUserEarn(String earn) {
		List<String> earns = getNoUserEarns();
		earns.add(earn);
		setNoUserEarns(earns);
	}

	public void clearEarns() {
		setNoUserEarns(new ArrayList<String>());
	}

	/**
	 * Asks the gold service for the logged-in user's untried ways; a guest has none.
	 */
	public void execGetNoUserEarnTask(boolean isLogin, GetNoUserEarnTask task) {
		// A guest's task is never queued, so its callback never runs.
		if (isLogin) {
			ConcurrenceExcutor.getInstance().appendTask(task);
		}
	}

	public class GetNoUserEarnTask extends BaseTask {
		private final IGetNoUserEarnCallBack callBack;
		private List<String> earns;

		public GetNoUserEarnTask(IGetNoUserEarnCallBack callBack) {
			this.callBack = callBack;
		}

		@Override
		public void doTask() throws JHException {
			HashMap<String, String> request = new HashMap<String, String>();
			request.put("AppId", AppSystem.getInstance().getAppId());
			request.put("UserId", ContextDTO.getCurrentUserId());
			try {
				// Posts AppId and UserId as JSON to the GameAddress service's GetNoUserEarns and
				// reads back a JSON array of strings.
				earns = GsonUtil.parseList(ContextDTO.getWebClient().request(
						AddressConfig.getInstance().getAddress("GameAddress") + "GetNoUserEarns", GsonUtil.format(request)),
						String.class);
			} catch (ContextDTO.UnInitiateException e) {
				// An uninitialised context surfaces as the task's JHException.
				throw new JHException(e);
			}
		}

		@Override
		public void success() {
			callBack.doTaskWithData(earns);
		}
	}
}
