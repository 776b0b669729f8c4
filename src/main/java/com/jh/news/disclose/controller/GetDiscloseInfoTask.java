/*
 * Background task that posts the user id, a date, a count and an index to the GetDiscloseInfo
 * service. It parses the answer into DisclosedInfoDTO entries, which success hands to the result
 * callback; on failure, fail only tells the callback.
 */
package com.jh.news.disclose.controller;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches a page of the user's disclosures newer than a date (all when the date is null).
 */
public class GetDiscloseInfoTask extends BaseTask {
	private final String afterDate;
	private final int count;
	private final int index;
	private final IGetDisclosedInfoResult result;
	private List<DisclosedInfoDTO> data;

	public GetDiscloseInfoTask(String afterDate, int count, int index, IGetDisclosedInfoResult result) {
		this.afterDate = afterDate;
		this.count = count;
		this.index = index;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The user is read when the task runs, not when it is built.
		request.put("UserId", ContextDTO.getCurrentUserId());
		request.put("AfterDate", afterDate);
		request.put("Count", count);
		request.put("Index", index);
		try {
			// The address is the configured NewsAddress with the service path appended.
			data = GsonUtil.parseList(ContextDTO.getWebClient().request(AddressConfig.getInstance().getAddress("NewsAddress")
					+ "AMP.News.SV.DiscloseSV.svc/GetDiscloseInfo", GsonUtil.format(request)), DisclosedInfoDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitialised context fails the task the same way a network error would.
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		result.success(data);
	}

	@Override
	public void fail(String errorMessage) {
		result.fail();
	}
}
