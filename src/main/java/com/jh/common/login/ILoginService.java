package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BehaviourSessionDTO;
import com.jh.common.collect.BehaviourUserInfoDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Logs in through the sign-in service and keeps the session: an account with its password, or,
 * for a user who has none, an anonymous account that the service registers once.
 */
public class ILoginService {
	/**
	 * Path of the user service, added after the CBC address.
	 */
	private static final String USER_SV = "AMP.CBC.SV.UserSV.svc/";
	private static ILoginService instance;

	public static synchronized ILoginService getIntance() {
		if (instance == null) {
			instance = new ILoginService();
		}
		return instance;
	}

	/**
	 * Needs both the stored tag and a live context; after an anonymous login the tag is false.
	 */
	public boolean isUserLogin() {
		return SharedPreferencesUtil.getInstance().isLogin() && ContextDTO.contextInit();
	}

	/**
	 * The user of the stored session; without one, an anonymous login is made first.
	 */
	public synchronized String getLoginUserId() {
		// A failed anonymous login is only printed, and the user id of whatever context exists is
		// returned.
		try {
			if (!ContextDTO.contextInit()) {
				anonymousLogin(AppSystem.getInstance().getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ContextDTO.getUserId();
	}

	/**
	 * Logs the account in and stores it as the logged-in user.
	 */
	public synchronized void login(Context context, String account, String password) throws JHException {
		// The account is stored only after the service accepted it; a refused login throws and
		// leaves the stored login as it was.
		doLogin(context, account, password);
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		sp.saveAccount(account);
		sp.savePassword(password);
		sp.saveLoginTag(true);
		// Listeners hear only after the new session is set and stored.
		broadcast(context, true);
	}

	/**
	 * Tells the app's parts that the login changed: a user (true) or an anonymous one.
	 */
	private void broadcast(Context context, boolean login) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("com.jh.login.broadcast").putExtra("login", login));
	}

	/**
	 * Logs in with the stored anonymous account, registering one first when there is none.
	 */
	public synchronized void anonymousLogin(Context context) throws JHException {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		// The anonymous account is registered at most once per install; later calls reuse the
		// stored one.
		if (TextUtils.isEmpty(sp.getAnonymousRegisterAccount())) {
			HashMap<String, String> req = new HashMap<String, String>();
			req.put("appId", AppSystem.getInstance().getAppId());
			String result = new JHHttpClient(null).request(
					AddressConfig.getInstance().getCBCAddress() + USER_SV + "RegisterAnonymous",
					GsonUtil.format(req));
			HashMap<?, ?> answer = GsonUtil.parseMessage(result, HashMap.class);
			// Without an account in the answer nothing is stored, so the next call tries to
			// register again.
			if (answer == null || answer.get("account") == null) {
				throw new JHException("anonymous register failed");
			}
			sp.saveAnonymousRegisterAccount((String) answer.get("account"));
			sp.saveAnonymousRegisterPass((String) answer.get("password"));
		}
		doLogin(context, sp.getAnonymousRegisterAccount(), sp.getAnonymousRegisterPass());
		// Marks the session as anonymous, so isUserLogin gives false.
		sp.saveLoginTag(false);
		broadcast(context, false);
	}

	public void reAnonymousLogin(final Context context) {
		// Runs in the background; nothing is told back to the caller.
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				anonymousLogin(context);
			}
		});
	}

	/**
	 * An error record of the current user for the behaviour service.
	 */
	public BehaviourSessionDTO getErrorDto(String error) {
		// Only userId and appId are filled in the user record.
		BehaviourUserInfoDTO user = new BehaviourUserInfoDTO();
		user.setUserId(ContextDTO.getUserId());
		user.setAppId(AppSystem.getInstance().getAppId());
		BehaviourSessionDTO session = new BehaviourSessionDTO();
		session.setSessionType(1);
		session.setUserInfo(user);
		session.setErrorInfo(error);
		return session;
	}

	/**
	 * Not synchronized itself; both callers already hold the lock.
	 */
	private void doLogin(Context context, String account, String password) throws JHException {
		HashMap<String, String> req = new HashMap<String, String>();
		req.put("account", account);
		req.put("password", password);
		req.put("appId", AppSystem.getInstance().getAppId());
		String result = new JHHttpClient(null).request(
				AddressConfig.getInstance().getCBCAddress() + USER_SV + "Login", GsonUtil.format(req));
		ContextDTO.ReturnInfo info = GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
		// A missing answer and success false both throw; the service's message is used when there
		// is an answer.
		if (info == null || !info.isSuccess()) {
			throw new JHException(info == null ? "login failed" : info.getMessage());
		}
		try {
			// The whole answer becomes the context, so getUserId below reads the user just logged
			// in.
			ContextDTO.setContext(result);
		} catch (UnsupportedEncodingException e) {
			throw new JHException(e);
		}
		// The message socket changes user only after the new context is set.
		SocketApi.getInstance(context).changeUser(AppSystem.getInstance().getAppId(), ContextDTO.getUserId());
	}
}
