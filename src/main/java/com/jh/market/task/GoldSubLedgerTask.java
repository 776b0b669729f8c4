/*
 * Sends a gold sub-ledger request, serialized by GsonUtil, to HttpUtils.GOLD_SUBLEDGER and reports
 * the gold earned. doTask stores the raw reply in result. success then marks the related chat
 * message read and parses the reply into ReturnDTO. Only a positive GoldNum reaches
 * callback.success. An empty reply or a parse exception goes to fail, which calls callback.fail
 * with null.
 */
package com.jh.market.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.GoldSubLedgerReqDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * @Description  提交金币分账请求，成功后回调获得的金币数
 */
public class GoldSubLedgerTask extends BaseTask {
	/**
	 * 分账请求数据
	 */
	private GoldSubLedgerReqDTO goldSubLedgerReqDTO;
	
	/**
	 * task执行完毕后回调
	 */
	private ICallBack<Integer> callBack;
	
	/**
	 * 存储返回值
	 */
	private String result;
	
	/**
	 * 发出的消息实体
	 */
	private ChatMsgEntity charMsgEntity;
	
	/**  
	 * @Description:(构造方法)
	 * @param goldSubLedgerReqDTO 请求实体
	 * @param callBack 回调
	 * @param charMsgEntity 发出的消息实体
	 */  
	public GoldSubLedgerTask(GoldSubLedgerReqDTO goldSubLedgerReqDTO,ICallBack<Integer> callBack,ChatMsgEntity charMsgEntity) {
		this.goldSubLedgerReqDTO = goldSubLedgerReqDTO;
		this.callBack=callBack;
		this.charMsgEntity=charMsgEntity;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			//如果请求对象不为空的话，则发送请求
			if(goldSubLedgerReqDTO!=null){
				// When the DTO is null no request is sent, result stays null and success takes the
				// empty-reply branch.
				result=client.request(HttpUtils.GOLD_SUBLEDGER,GsonUtil.format(goldSubLedgerReqDTO));
			}
			
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so a failed request still ends in success
			// with a null result.
			e.printStackTrace();
		}
	}
	
	@Override
	public void success() {
		super.success();
		ReturnDTO data = null;
		if(!TextUtils.isEmpty(result)){//如果请求返回值不为空，则解析请求返回值
			// The message is marked read before parsing, so it is updated even if parsing then
			// fails.
			if(charMsgEntity!=null){
				charMsgEntity.setRead(true);
				AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(charMsgEntity);
			}
			try {
				data = GsonUtil.parseMessage(result,ReturnDTO.class);
			} catch (Exception e) {
				// After a parse exception data stays null, so the callback block below is skipped
				// once fail has run.
				this.fail("");
			}
		
		}else{//如果请求返回值为空，则返回调用fail
			this.fail("");
		}
		if(callBack!=null&&data!=null){//如果解析返回值对象不为空，则回调success
			int count = data.getGoldNum();
			// A count of zero or below, e.g. GoldNum 0, triggers neither callback.success nor
			// fail.
			if(count >0){
				callBack.success(count);
			}
		}
	}
	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			// There is no count to report, so the callback gets null.
			callBack.fail(null);
		}
	}
	
	/**
	 * The field names are the JSON keys Gson fills; only GoldNum is read by this task.
	 */
	class ReturnDTO{
		private int GoldNum;
		private boolean IsSucess;
		private String Message;
		
		
		public int getGoldNum() {
			return GoldNum;
		}

		public void setGoldNum(int goldNum) {
			GoldNum = goldNum;
		}

		public boolean isIsSucess() {
			return IsSucess;
		}

		public void setIsSucess(boolean isSucess) {
			IsSucess = isSucess;
		}

		public String getMessage() {
			return Message;
		}

		public void setMessage(String message) {
			Message = message;
		}
	}
}
