/*
 * Serves contact data to the app. Recent contacts are read and deleted through two local database
 * helpers, keyed by user id, other user id and scene type. User details are fetched from the
 * server as JSON and given fallback names, and startChat opens ContactActivity with scene data in
 * the Intent. One lazily created instance is shared through getInstance.
 */
package com.jh.contact.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactActivity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.InitializedData;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.Constants;
import com.jh.contact.util.HttpUtils;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class ContactComponentService implements IContactComponentService{
	
	/**
	 * Captured once when the singleton is built; deleteContact uses it, while queryNewlyContacts
	 * asks AppSystem again on each call.
	 */
	private Context con = AppSystem.getInstance().getContext();
	
	private static ContactComponentService service=null;
	
	private ContactComponentService(){}
	
	public static ContactComponentService getInstance() {
		if (service == null) {
			service = new ContactComponentService();
		}
		return service;
		}
	
	
	@Override
	public List<NewlyContactsDto> queryNewlyContacts(String userid, String sceneType) throws Exception {

		return NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext()).query(userid, sceneType);
	}

	@Override
	public void deleteContact(String userid, String otheruserid,
			String sceneType) throws Exception {

		// 删除最近联系人
		ContactDetailHelper.getInstance(con).deleteother(userid, otheruserid , sceneType);
		
		// Runs after the detail rows are removed; if that first delete throws, this one is skipped
		// and the entry stays in the recent list.
		NewlyContactsHelper.getInstance(con).delete(userid, otheruserid, sceneType);
	}
	
	@Override
	public List<ContactDTO> getAppUserInfos(List<String> userIds)
			throws Exception {
		// GsonUtil.format writes the list as a JSON array, so ids a and b give a body of
		// {"userIds":["a","b"]}.
		String jsonstr = "{\"userIds\":" + GsonUtil.format(userIds) + "}";
		String result = requestWebService(HttpUtils.GET_USERINFOS_URL, jsonstr);
		List<ContactDTO> contacts = GsonUtil.parseList(result, ContactDTO.class);
		if (contacts != null) {
			for (ContactDTO contactDTO : contacts) {
				if (contactDTO != null) {
					contactDTO.setSceneType(Constants.SCENE_TYPE_CONTACT);
					String name = contactDTO.getName();
					// 如果名称为空或不正常，就以用户id后四位作为名称
					if (TextUtils.isEmpty(name) || !contactDTO.isNormal()) {
						String userid = contactDTO.getUserid();
						// For userid 10023456 the name becomes the fixed prefix followed by 3456.
						name = "\u7528\u6237"
								+ userid.substring(userid.length() - 4,
										userid.length());
						contactDTO.setName(name);
					}
				}
			}
		}
		return contacts;
	}
	/**
	 * 请求服务
	 * @param url
	 * @param jsonStr
	 * @return
	 * @throws ContextDTO.UnInitiateException
	 */
	private String requestWebService(String url , String jsonStr) throws ContextDTO.UnInitiateException{
		JHHttpClient client = ContextDTO.getWebClient();
		// Every call sets a 10000 ms connect timeout and one retry on the client returned by
		// ContextDTO.getWebClient.
		client.setConnectTimeout(10000);
		client.setRetryTimes(1);
		String result = client.request(url, jsonStr);
		return result;
	}

	public void startChat(Context context, List<ContactDTO> userDTOList,
			String sceneName, String spaceType, String initialized_data) {


		Class<?> clazz = ContactActivity.class;
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		// Android needs NEW_TASK when the given context is not an Activity; CLEAR_TOP drops any
		// activities above an existing ContactActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// spaceType goes under the scene_type key and sceneName under contact_url.
		intent.putExtra("scene_type", spaceType);
		intent.putExtra("contact_url", sceneName);
		InitializedData data = GsonUtil.fromJson(initialized_data, InitializedData.class);
		intent.putExtra("initialized_data",data);
		context.startActivity(intent);
	}
	
}
