/*
 * Fetches one page of scene users from the server by index and turns the JSON reply into renamed
 * ContactDTO items for the callback. doTask stores the raw reply in result and swallows errors, so
 * success must run after it. success treats an empty or unparsable reply, or one with no Content,
 * as failure.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactSceneDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GetSceneUserByIndexTask extends BaseTask {
	private int index; 
	private String result;
	private ICallBack<List<ContactDTO>> callBack;
	private String sceneName;
	
	public GetSceneUserByIndexTask(int index, String sceneName, ICallBack<List<ContactDTO>> callBack){
		this.callBack = callBack;
		this.index = index;
		// Stored as given, unlike GetSceneUserTask, which maps null to an empty string, so
		// getUserName can return null here when all other name fields are empty.
		this.sceneName = sceneName;
	}
	
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// The body is {"appId":"<app id>","index":N}, with the app id quoted and the index a
			// bare number.
			String jsonStr = "{\"appId\":\"" + AppSystem.getInstance().getAppId() +"\",\"index\":"+index+"}";
			result = client.request(HttpUtils.GET_SCENE_USERS_BY_INDEX,jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void success() {
		super.success();
		RetDTO reqResult = null;
		List<ContactDTO> items = new ArrayList<ContactDTO>();
		if (!TextUtils.isEmpty(result)) {
			try {
				reqResult = GsonUtil.parseMessage(result, RetDTO.class);
			} catch (Exception e) {
				fail(e.toString());
			}
		} else {
			this.fail("");
		}
		// A response with no content list is a failure too.
		if (null != reqResult && null == reqResult.Content) {
			reqResult = null;
			this.fail("");
		}
		if (null != callBack && null != reqResult) {
			// Null DTOs are still added to items but are not renamed.
			for (ContactSceneDTO contactSceneDTO : reqResult.Content) {
				ContactDTO dto = contactSceneDTO.getContactDTO();
				items.add(dto);
				if(null!=dto){
					// 处理用户名称后返回
					String name = GetSceneUserTask.getUserName(dto, sceneName);
					dto.setName(name);
				}
			}
			callBack.success(items);
		}
	}
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (null != callBack) {
			// The error text reaches only BaseTask; the callback always gets null.
			callBack.fail(null);
		}
	}
	class RetDTO{
		List<ContactSceneDTO> Content;
	}
}
