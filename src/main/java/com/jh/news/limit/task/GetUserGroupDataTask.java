/*
 * Asks the group service for the current user's groups in this app and passes them to the
 * callback. doTask posts AppId and UserId as JSON and parses the answer into a list. success hands
 * that list on and fail hands on null. The callback must be set before the task runs.
 */
package com.jh.news.limit.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.limit.callback.IGetUserGroupDataCallback;
import com.jh.news.limit.dto.ReturnAppGroupDTO;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches the groups of the logged-in user, which decide the columns the user sees.
 */
public class GetUserGroupDataTask extends BaseTask {
	/**
	 * Optional; when it is unset, both success and fail skip it.
	 */
	private IGetUserGroupDataCallback callback;
	/**
	 * Filled in doTask and read in success.
	 */
	private List<ReturnAppGroupDTO> groups;

	public void setCallback(IGetUserGroupDataCallback callback) {
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("AppId", AppSystem.getInstance().getAppId());
		request.put("UserId", ContextDTO.getCurrentUserId());
		try {
			groups = GsonUtil.parseList(ContextDTO.getWebClient().request(AddressConfig.getInstance().getCBCAddress()
					+ "AMP.CBC.SV.GroupSV.svc/GetUserGroups", GsonUtil.format(request)), ReturnAppGroupDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			// A context that is not yet initialised is rethrown as the JHException that doTask
			// declares.
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		if (callback != null) {
			callback.arrangeUserGroupData(groups);
		}
	}

	/**
	 * The groups could not be had: the user is answered with none.
	 */
	@Override
	public void fail(String errorMessage) {
		if (callback != null) {
			callback.arrangeUserGroupData(null);
		}
	}
}
