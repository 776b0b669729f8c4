/*
 * Posts an ad reply request to HttpUtils.AD_REPLY and uses the reply's result to mark the sent
 * chat message SUCCESS or FAIL through AdvertisiterDBOperator, then calls the matching callback
 * method. doTask stores the raw reply in result, and success unwraps and parses it. An exception
 * in doTask reaches fail, which applies the FAIL status. The TEXT, PIC and VIDEO constants are not
 * read in this class.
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
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * @Description  广告发布者同意对方提交的商谈内容，并同意开始商谈
 */
public class ReplyAdTask extends BaseTask {
	/**
	 * 同意商谈请求数据
	 */
	private AdReplyReqDTO adReplyReqDTO;
	
	/**
	 * task执行完毕后回调
	 */
	private ICallBack<String> callBack;
	
	/**
	 * 存储返回值
	 */
	private String result;
	

	
	/**
	 * 发出的消息实体
	 */
	private ChatMsgEntity charMsgEntity;
	
	
	
	/**
	 * 文字
	 */
	public static  final int TEXT  = 1;
	
	/**
	 * 图片
	 */
	public static  final int PIC  = 2;
	
	/**
	 * 视频
	 */
	public static  final int VIDEO  = 3;
	
	/**  
	 * @Description:(构造方法)
	 * @param adReplyReqDTO 请求实体
	 * @param charMsgEntity 发出的消息实体
	 * @param callBack 回调
	 */  
	public ReplyAdTask(AdReplyReqDTO adReplyReqDTO,ChatMsgEntity charMsgEntity,ICallBack<String> callBack) {
		this.adReplyReqDTO = adReplyReqDTO;
		this.charMsgEntity=charMsgEntity;
		this.callBack=callBack;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			//如果请求对象不为空的话，则发送请求
			if(adReplyReqDTO!=null){
				// When the DTO is null no request is sent, and success then sees an empty result.
				result=client.request(HttpUtils.AD_REPLY,GsonUtil.format(adReplyReqDTO));
			}
			
		} catch (Exception e) {
			// the cause reaches fail() and the callback
			throw new JHException(e);
		}
	}
	
	@Override
	public void success() {
		super.success();
		// With a null callback, success does nothing: there is no parsing and no message status
		// update.
		if(callBack!=null){
			if(!TextUtils.isEmpty(result)){//如果请求返回值不为空，则解析请求返回值
				AdReplyReqDTO data = null;
				try {
					// 去掉首尾引号及转义反斜杠
					result = result.substring(1, result.length()-1);
					result = result.replaceAll("\\\\", "");
					data = GsonUtil.parseMessage(result,AdReplyReqDTO.class);
				} catch (Exception e) {
				}
				
				// The comparison ignores case, so "SUCCESS" also counts.
				if(data!=null&&data.getResult()!=null&&data.getResult().equalsIgnoreCase("success")){//如果请求返回成功，则回调success
					if(charMsgEntity!=null)
						charMsgEntity.setComMeg(ChatMsgEntity.SUCCESS);
					AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(charMsgEntity);
					callBack.success(data.getResult());
				}else{//如果请求不成功，则回调fail
					// A result that is not success, and any parse error, both end in fail with an
					// empty message.
					fail("");
				}
			
			}else{//如果请求返回值为空，则返回调用fail
				this.fail("");
			}
			
		}
	}
	
	@Override
	public void fail(String errorMessage) {
		
		super.fail(errorMessage);
		// This also runs when doTask throws, so the message is stored as FAIL on request errors
		// too.
		if(charMsgEntity!=null)
			charMsgEntity.setComMeg(ChatMsgEntity.FAIL);
		AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(charMsgEntity);
		if(callBack!=null){
			// The callback receives the error message string, which is empty when success itself
			// calls fail.
			callBack.fail(errorMessage);
		}
		
	}
}
