/*
 * Drives the application's start-up against the web-service stub: device records held back while
 * the service is down, sent once it is up, and not sent again on later starts. A logged-in start
 * fetches the behaviour frequency and registers a network location request. A dropped session is
 * renewed with the stored account, and a rejected password clears the login. Each test assigns the
 * inherited server field itself before the calls that must reach it.
 */
package com.jh.common.app.application;

import static com.jh.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.exception.JHException;
import com.jh.stub.WebServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestSupport.Runner.class)
public class ApplicationStartTest extends TestSupport {


	/**
	 * Counts only the UploadDataForLogin requests whose JSON text contains equipmentInfo, so plain
	 * login uploads are ignored and the count shows how often device records went up.
	 */
	private int deviceUploads() {
		int count = 0;
		for (JsonObject request : server.received("UploadDataForLogin")) {
			if (request.toString().contains("equipmentInfo")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void deviceRecordsGoUpOnceAndWaitWhileTheServiceIsDown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before any restart so the later logged-in start can register
		// its location request.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// the first start ran with the service down: the records are kept
		await(() -> CollectConfig.getDeviceInfo() != null);
		assertFalse(CollectConfig.hasUploadDevice());

		// Starting the stub and calling onCreate again repeats the start with the service
		// reachable, so the records kept from the first start must now be sent.
		server = new WebServiceServer().start();
		app.onCreate();
		await(() -> CollectConfig.hasUploadDevice());
		assertEquals(1, deviceUploads());

		// a logged-in user's next start fetches the frequency and starts the location listener
		ILoginService.getIntance().login(app, "13800000001", "secret1");

		// The count is taken before the restart so the wait below needs a new frequency request,
		// not one left over from login.
		int frequencyRequests = server.received("GetBehaviourFrequencyNew").size();
		app.onCreate();
		await(() -> server.received("GetBehaviourFrequencyNew").size() > frequencyRequests);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		await(() -> shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).size() == 1);
		// 30 * 60000 ms is 1,800,000 ms, a thirty-minute interval for the single network request.
		assertEquals(30 * 60000L, shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER)
				.get(0).getIntervalMillis());
		// Still one after the second start: records already marked uploaded are not sent again.
		assertEquals(1, deviceUploads());
	}

	@Test
	public void anInvalidSessionLogsTheUserInAgainOrClearsTheContext() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = new WebServiceServer().start();
		ILoginService.getIntance().login(app, "13800000001", "secret1");
		// The old session id is kept so the wait can tell a renewed session from the dropped one.
		final String session = ContextDTO.getCurrentSessionId();
		await(() -> server.received("GetUserInfo").size() == 1);
		// With sessions dropped the request fails with JHException, which is swallowed; that
		// failure is what must start the automatic re-login.
		server.dropSessions();
		try {
			ContextDTO.getWebClient().request(AddressConfig.getInstance().getBRCAddress() + "x.svc/GetBehaviourFrequencyNew", "");
		} catch (JHException expected) {
		}
		// Login state together with a new session id, and the same user id below, show the stored
		// credentials were reused.
		await(() -> SharedPreferencesUtil.getInstance().isLogin() && !session.equals(ContextDTO.getCurrentSessionId()));
		assertEquals("u-1001", ContextDTO.getUserId());

		// the stored password no longer works: the user is told and the context cleared
		server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("password", "changed");
		// The stub's stored password was changed first, so the re-login this drop triggers is
		// refused.
		server.dropSessions();
		try {
			ContextDTO.getWebClient().request(AddressConfig.getInstance().getBRCAddress() + "x.svc/GetBehaviourFrequencyNew", "");
		} catch (JHException expected) {
		}
		// The expected toast text is read from the test resources so the comparison does not
		// depend on the locale.
		final String told = app.getString(com.jh.common.test.R.string.your_account_login_somewhere_else);
		await(() -> told.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());
	}
}
