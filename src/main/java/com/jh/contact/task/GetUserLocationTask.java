/*
 * Asks the server for the locations of a list of users in one app and passes the reply's Data list
 * to the callback. Gson serializes the request object as {"appId":...,"userIdList":[...]}. doTask
 * stores the raw reply, which success parses after it.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class GetUserLocationTask extends BaseTask {
	/**
	 * Created with the task and filled by the constructor; doTask sends it as it is.
	 */
	private GetUserLocation getInfosReq = new GetUserLocation();
	private String result;
	private ICallBack<List<Location>> callBack;

	public GetUserLocationTask(String appId, List<String> userIdList,ICallBack<List<Location>> callBack) {
		getInfosReq.appId = appId;
		getInfosReq.userIdList = userIdList;
		this.callBack = callBack;
	}

	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(HttpUtils.GET_USER_LOCATION,GsonUtil.format(getInfosReq));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void success() {
		super.success();
		RetDTO reqResult = null;
		// An empty reply, including one left null because doTask caught an exception, ends in
		// fail.
		if (!TextUtils.isEmpty(result)) {
			try {
				reqResult = GsonUtil.parseMessage(result, RetDTO.class);
			} catch (Exception e) {
				fail(e.toString());
			}
		} else {
			this.fail("");
		}
		if (null != callBack && null != reqResult) {
			// Data may be null and is passed to the callback as it is.
			List<Location> data = reqResult.Data;
			callBack.success(data);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (null != callBack) {
			callBack.fail(null);
		}
	}
	class GetUserLocation {
		String appId;
		List<String> userIdList;
	}

	class RetDTO {
		List<Location> Data;
	}
	/**
	 * Static, with field names matching the reply's JSON keys Userid and Location, so Gson can
	 * build it and callers outside the task can read it.
	 */
	public static class Location{
		private String Userid;
		private String Location;
		public String getUserid() {
			return Userid;
		}
		public void setUserid(String userid) {
			Userid = userid;
		}
		public String getLocation() {
			return Location;
		}
		public void setLocation(String location) {
			Location = location;
		}
	}
}
