/*
 * Queues a background task that asks the share service for this app's share information. The task
 * sends {"appId": …} as JSON to ShareAddress + "GetShareAppInfo", parses the answer into
 * ShareAppInfo, and writes the four values into two private preference files, where other screens
 * read them.
 */
package com.jh.common.share.webservice;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;

/**
 * Fetches the app's share information at start: its share address and background picture, and
 * its owner and the owner's kind (Personal or Enterprise), which decide who may publish.
 */
public class ShareAppIdServiceFromServer {
	/**
	 * The field names are the keys taken from the service's JSON answer, so renaming a field loses
	 * that value.
	 */
	private static class ShareAppInfo {
		String ShareUrl;
		String Background;
		String OwnerId;
		String OwnerType;
	}

	public static void getShareAppId(final Context context) {
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				HashMap<String, String> request = new HashMap<String, String>();
				request.put("appId", AppSystem.getInstance().getAppId());
				ShareAppInfo info = GsonUtil.parseMessage(new JHHttpClient(null).request(
						AddressConfig.getInstance().getAddress("ShareAddress") + "GetShareAppInfo",
						GsonUtil.format(request)), ShareAppInfo.class);
				// Background is stored under "shareappbg9" and ShareUrl under "shareurl" in
				// "shareappicon". commit writes synchronously, which is acceptable because this
				// runs on the executor's thread.
				context.getSharedPreferences("shareappicon", Context.MODE_PRIVATE).edit()
						.putString("shareappbg9", info.Background).putString("shareurl", info.ShareUrl).commit();
				// The owner's kind is stored under the key "publishcontent" in the file of the
				// same name.
				context.getSharedPreferences("publishcontent", Context.MODE_PRIVATE).edit()
						.putString("publishcontent", info.OwnerType).putString("ownerid", info.OwnerId).commit();
			}
		});
	}
}
