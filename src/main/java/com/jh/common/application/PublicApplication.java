/*
 * Application subclass that adds crash recording, recovery from expired sessions and feedback
 * notifications on top of JHApplication. onCreate installs the crash handler and the notification
 * manager and registers the HTTP session handler before calling super.onCreate, so they are in
 * place before the base class starts its requests. The feedback callback is handed to SocketApi
 * afterwards. On an expired session, the handler re-logs in a logged-in user on a two-slot
 * executor, or clears the anonymous credentials and logs in anonymously again. It also holds root
 * and current activities that callers set and read.
 */
package com.jh.common.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.test.R;
import com.jh.component.Configuration;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class PublicApplication extends JHApplication{
	
	protected Activity currentActivity;
	
	
	IFeedbackCallback callback ;
	private static PublicApplication mInstance = null;
	
	private boolean dealBack=false;
	
	/**
	 * Set true while a re-login after session expiry runs and cleared on success; it stays true
	 * after a failed re-login.
	 */
	private boolean sessionInvalid = false;//sessionId失效状态
	
	public boolean isSessionInvalid() {
		return sessionInvalid;
	}

	public void setSessionInvalid(boolean sessionInvalid) {
		this.sessionInvalid = sessionInvalid;
	}

	@Override
	public void onCreate() {
		// Installed before super.onCreate so exceptions thrown during base startup are also
		// recorded.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		NotifyManager.getManager().init(this);
		AppSystem.getInstance().setContext(getApplicationContext());
		/**
		 * 用于当发生反习时发送通知
		 */
		callback = new IFeedbackCallback() {
			
			@Override
			public void hasFeed(Context mContext,String questionId ,String questionTime) {
				FeedBackActivityNew.sendNotifcation(mContext,questionId,questionTime);
			}
		};
		// Local to onCreate; only the session handler's re-login tasks use it, apart from the base
		// class's executor.
		final ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);
		JHHttpClient.setSessionHandler(new JHHttpClient.SessionInvalideHandler() {
			
			@Override
			public void process() {
				if (ILoginService.getIntance().isUserLogin()) {
					BaseTask task = new BaseTask() {
						@Override
						public void doTask() throws JHException {
							// The login tag is cleared before re-login so preferences show the
							// user as logged out until success sets it again.
							PublicApplication.this.sessionInvalid = true;
							SharedPreferencesUtil.getInstance().saveLoginTag(false);
							ILoginService.getIntance().login(PublicApplication.this.getApplicationContext(),
									SharedPreferencesUtil.getInstance().getAccount(),
									SharedPreferencesUtil.getInstance().getPassword());
						}
						@Override
						public void success() {
							SharedPreferencesUtil.getInstance().saveLoginTag(true);
							PublicApplication.this.sessionInvalid = false;
							super.success();
						}
						@Override
						public void fail(String errorMessage) {
							// On failure the user is told the account was logged in elsewhere, the
							// login tag stays false and the shared context is cleared.
							BaseToastV.getInstance(PublicApplication.this).showToastShort(
									PublicApplication.this
											.getString(R.string.your_account_login_somewhere_else));
							SharedPreferencesUtil.getInstance().saveLoginTag(false);
							try {
								ContextDTO.setContext(null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							super.fail(errorMessage);
						}
					};
					excutor.addTask(task);
				} else {
					// For anonymous users, the stored anonymous credentials are blanked and the
					// context reset before a fresh anonymous login.
					SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount("");
					SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass("");
					try {
						ContextDTO.setContext(null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ILoginService.getIntance().reAnonymousLogin(
							PublicApplication.this);
				}
			}
		});
		super.onCreate();
		sendFeedbackCallback(callback);
		Configuration.getInstance(this).initApp(this,null);
	}


	public void getUserInfo(IUserInfo userInfo){
		
	}
	public void sendFeedbackCallback(IFeedbackCallback callback) {
		SocketApi.getInstance(this).setFeedBackCallBack(callback);
	}
	private Activity activity;
	
	public void setRootActivity(Activity act){
		activity = act;
	}

	public boolean isDealBack() {
		return dealBack;
	}

	public void setDealBack(boolean dealBack) {
		this.dealBack = dealBack;
	}
	
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Restarts the root activity with FLAG_ACTIVITY_CLEAR_TOP, clearing activities above it, then
	 * finishes the stored instance; nothing happens if setRootActivity was never called.
	 */
	public void makeExitException(){
		if(activity != null){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, activity.getClass());
			activity.startActivity(intent);
			activity.finish();
		}
	}

	public void notifyActivityCancel(){
	}
	
	
	
	class CrashHandler implements Thread.UncaughtExceptionHandler{

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			ByteArrayOutputStream btStream=new ByteArrayOutputStream();
			PrintStream printStream =new PrintStream(btStream);
			ex.printStackTrace(printStream);
			DBCollectOperation.getInstance(getApplicationContext()).saveLoginInfo(
					ILoginService.getIntance().getErrorDto(new String(btStream.toByteArray())));
	        if (ex instanceof ExitException) {
	        	activity.finish();
				System.exit(0);
	        }
		}
		
	}
	/**
	 * Marker type checked by CrashHandler; an uncaught instance finishes the root activity and
	 * exits with status 0.
	 */
	class ExitException extends JHException{
		Exception exception;
	}
	
	
	public Activity getCurrentActivity() {
		return currentActivity;
	}
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
