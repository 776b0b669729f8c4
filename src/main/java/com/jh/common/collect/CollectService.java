/*
 * Posts the sessions as JSON under the key "sessions" to the behaviour service; the answer is not
 * read, and a JHException from the client reaches the caller, so a caller can keep its records
 * when the upload fails.
 */
package com.jh.common.collect;

import com.jh.common.app.application.AddressConfig;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Sends collection records to the behaviour service.
 */
public class CollectService {
	public static void uploadDataForLogin(List<BehaviourSessionDTO> sessions) throws JHException {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("sessions", sessions);
		new JHHttpClient(null).request(AddressConfig.getInstance().getBRCAddress()
				+ "AMP.BRC.SV.BehaviourManagerSV.svc/UploadDataForLogin", GsonUtil.format(request));
	}
}
