/*
 * Runs one web request for a square's older messages: doTask sends the request as JSON to the
 * square-history address and parses the reply into messages kept in a field, which success then
 * hands to the callback, so success relies on doTask having run first.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * Fetches a page of a square's older messages.
 */
public class GetSquareHistoryChatTask extends BaseTask {
	private final ReqHistoryChatDTO request;
	private final ICallBack<List<MessageBody>> callBack;
	private List<MessageBody> messages;

	public GetSquareHistoryChatTask(ReqHistoryChatDTO request, ICallBack<List<MessageBody>> callBack) {
		this.request = request;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			messages = GsonUtil.parseList(
					ContextDTO.getWebClient().request(HttpUtils.HISTORY_SQUARE_CHAT, GsonUtil.format(request)),
					MessageBody.class);
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		callBack.success(messages);
	}

	@Override
	public void fail(String errorMessage) {
		// The error text is not passed on; the callback gets null as its value.
		callBack.fail(null);
	}
}
