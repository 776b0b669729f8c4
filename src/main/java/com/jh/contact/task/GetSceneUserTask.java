/*
 * Posts a GetUserInfosReq to the server, parses the Content list of ContactSceneDTO from the reply
 * and hands the contained ContactDTOs to the callback with scene type and display name filled in.
 * getUserName builds that name and is reused by GetSceneUserByIndexTask. doTask must run before
 * success, which reads the stored reply, and every failure path ends in callback.fail(null).
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactSceneDTO;
import com.jh.contact.domain.GetUserInfosReq;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GetSceneUserTask extends BaseTask {
	private GetUserInfosReq getInfosReq; 
	private String result;
	private ICallBack<List<ContactDTO>> callBack;
	private String sceneName;
	
	public GetSceneUserTask(GetUserInfosReq getInfosReq, String sceneName, ICallBack<List<ContactDTO>> callBack){
		this.getInfosReq = getInfosReq;
		// Null becomes empty, so the last getUserName fallback never yields null for this task.
		this.sceneName = sceneName == null ? "":sceneName;
		this.callBack = callBack;
	}
	
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// With no request nothing is sent, result stays null and success reports failure.
			if(null != getInfosReq){
				result = client.request(HttpUtils.GET_SCENE_USER, GsonUtil.format(getInfosReq));
			}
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
			// Null DTOs are kept in the list.
			for (ContactSceneDTO contactSceneDTO : reqResult.Content) {
				ContactDTO dto  = contactSceneDTO.getContactDTO();
				if(null != getInfosReq && null != dto){
					// The scene type comes from the request, not from the reply.
					dto.setSceneType(getInfosReq.getSceneType());
				}
				items.add(dto);
				if(null!=dto){
					// 处理用户名称后返回
					String name = getUserName(dto, sceneName);
					dto.setName(name);
				}
			}
			callBack.success(items);
		}
	}
	
	/**
	 * A non-empty displayName always wins over name, and a non-empty position is prefixed in
	 * brackets. Examples: name Tom with no displayName and position Lead gives [Lead]Tom; name Tom
	 * with displayName Tommy and no position gives Tommy; all three empty gives sceneName.
	 */
	public static String getUserName(ContactDTO contactDTO,String sceneName){
		String name = contactDTO.getName();
		String displayName = contactDTO.getDisplayName();
		String position = contactDTO.getPosition();
		boolean isNameNull = TextUtils.isEmpty(name);
		boolean isDisplayNameNull = TextUtils.isEmpty(displayName);
		boolean isPositionNull = TextUtils.isEmpty(position);
		//如果名称为空
		if(isNameNull){
			//如果昵称也为空就以职务为名称
			if(isDisplayNameNull){
				//如果职务也为空就以场景名称为名称
				if(isPositionNull){
					return sceneName;
				}else{
					return "["+position+"]";
				}
			}else{
				//如果职务为空就以昵称为名称
				if(isPositionNull){
					return displayName;
				}else{
					return "["+position+"]"+displayName;
				}
			}
			//如果名称不为空
		}else{
			//如果昵称为空
			if(isDisplayNameNull){
				//如果职务不为空
				if(!isPositionNull){
					return "["+position+"]"+name;
				}else{
					//如果职务为空就以名称为名称
					return name;
				}
			}else{
				//如果职务为空
				if(isPositionNull){
					return displayName;
				}else{
					//如果职务不为空
					return "["+position+"]"+displayName;
				}
			}
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (null != callBack) {
			// Reached at most once per success run, since each failure branch leaves reqResult
			// null and skips the later checks.
			callBack.fail(null);
		}
	}
	class RetDTO{
		List<ContactSceneDTO> Content;
	}
}
