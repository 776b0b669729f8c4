package com.jh.news.usercenter.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.HashMap;

/**
 * The stored profile of the logged-in user, filled from the user service.
 */
public class User {
	private static final String PREFERENCES = "news_user";
	private ReturnUserDTO returnUserDTO;

	public static User getUserPreferences(Context context) {
		User user = new User();
		String stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("user", null);
		user.returnUserDTO = stored == null ? new ReturnUserDTO() : GsonUtil.parseMessage(stored, ReturnUserDTO.class);
		return user;
	}

	public ReturnUserDTO getReturnUserDTO() {
		return returnUserDTO;
	}

	/**
	 * Fetches the profile of the logged-in user, stores it, and runs the callback on the main
	 * thread.
	 */
	public void queryData(final Context context, final Runnable callback) {
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				HashMap<String, String> request = new HashMap<String, String>();
				request.put("userId", ContextDTO.getCurrentUserId());
				try {
					String result = ContextDTO.getWebClient().request(AddressConfig.getInstance().getCBCAddress()
							+ "AMP.CBC.SV.UserSV.svc/GetUserInfo", GsonUtil.format(request));
					returnUserDTO = GsonUtil.parseMessage(result, ReturnUserDTO.class);
					context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("user", result)
							.commit();
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				if (callback != null) {
					new Handler(Looper.getMainLooper()).post(callback);
				}
			}
		});
	}

	/**
	 * Forgets the stored profile, as the user logged out.
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
