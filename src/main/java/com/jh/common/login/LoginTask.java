/*
 * Starts ILoginService.login on the common executor and returns at once; no result comes back
 * here, and other code learns of the login from the broadcast that login sends.
 */
package com.jh.common.login;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

/**
 * Logs an account in in the background.
 */
public class LoginTask {
	private final Context context;

	public LoginTask(Context context) {
		this.context = context;
	}

	public void defaultAsyncLogin(final String account, final String password) {
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				ILoginService.getIntance().login(context, account, password);
			}
		});
	}
}
