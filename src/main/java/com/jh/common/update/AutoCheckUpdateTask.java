/*
 * Runs on the BaseTask machinery. doTask posts the app id and version code to UpdateAddress +
 * "CheckUpdate", parses the answer into an UpdateReponse, and publishes it both in this task and
 * in JHApplication.UpdateResponse for other code to read. success then calls normalUpdate, an
 * empty hook that subclasses override to act on the answer.
 */
package com.jh.common.update;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.bean.UpdateReponse;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;

/**
 * Asks the update service whether a newer version exists; normalUpdate follows a check that
 * went through.
 */
public class AutoCheckUpdateTask extends BaseTask {
	private final Context context;
	/**
	 * Null until doTask has parsed an answer.
	 */
	private UpdateReponse updateinfo;

	public AutoCheckUpdateTask(Context context) {
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("appId", AppSystem.getInstance().getAppId());
		request.put("version", AppSystem.getInstance().getVersionCode());
		updateinfo = GsonUtil.parseMessage(new JHHttpClient(null).request(
				AddressConfig.getInstance().getAddress("UpdateAddress") + "CheckUpdate", GsonUtil.format(request)),
				UpdateReponse.class);
		// The static copy lets code that does not hold this task read the last answer.
		JHApplication.UpdateResponse = updateinfo;
	}

	@Override
	public void success() {
		normalUpdate();
	}

	/**
	 * Does nothing here; a subclass decides what a found update leads to.
	 */
	public void normalUpdate() {
	}

	public boolean hasUpdate() {
		// False both before any check and when the answer says there is no update.
		return updateinfo != null && updateinfo.isUpdate();
	}

	public UpdateReponse getUpdateinfo() {
		return updateinfo;
	}
}
