/*
 * Hosts fragments in an activity that passes loading and message dialogs to a DialogProcessor,
 * cancel intents to a CancelProcessor and usage recording to a CollectUtil. onCreate applies the
 * theme and starts recording before super.onCreate, then builds both processors and gives the
 * launching intent to CancelProcessor; onNewIntent does the same for each later intent. The time
 * saved in onStop is passed to resetRecord on the next resume, and onDestroy ends recording and
 * tears down the dialog processor.
 */
package com.jh.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jh.common.appmanager.AppManager;
import com.jh.common.appmanager.CancelProcessor;
import com.jh.common.appmanager.IRootCancel;
import com.jh.common.collect.CollectUtil;
import com.jh.common.collect.LocationRegesiter;
import com.jh.common.image.ImageLoader;
import com.jh.dialog.DialogProcessor;
import com.jh.dialog.IDialog;
import com.jh.style.ThemeSetting;

/**
 * 为Fragment提供承载的activity
 */
public class JHFragmentActivity extends FragmentActivity implements IDialog,
		IRootCancel, CollectUtil.IRegisterLocationListener {
	private CancelProcessor processor;
	private DialogProcessor dialogProcessor;
	private CollectUtil collectUtil;

	@Override
	public void showLoading(String loadingString) {
		dialogProcessor.showLoading(loadingString);
	}

	@Override
	public void hideLoading() {
		dialogProcessor.hideLoading();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// DialogProcessor builds the dialog first, and the platform default is used only when it
		// returns null.
		Dialog dialog = dialogProcessor.onCreateDialog(id, args);
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		dialogProcessor.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onDestroy() {
		// Dialog cleanup and the end of recording both run before super.onDestroy.
		dialogProcessor.destory();
		if (collectUtil != null) {
			collectUtil.endRecord();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (processor.process(intent)) {
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it takes effect on the window being
		// created.
		ThemeSetting.setTheme(this);
		collectUtil = CollectUtil.newInstanceFromActivity(this);
		collectUtil.setListener(this);
		collectUtil.beginRecord();
		super.onCreate(savedInstanceState);
		processor = new CancelProcessor(this);
		dialogProcessor = new DialogProcessor(this);
		if (processor.process(getIntent())) {
			return;
		}
	}

	/**
	 * Starts at construction time, so the first onResume passes the creation time; after that it
	 * holds the time of the last onStop.
	 */
	private long stopTime = System.currentTimeMillis();

	protected void onResume() {
		super.onResume();
		collectUtil.resetRecord(stopTime);
		// Checked on every resume, so a forced update is noticed whenever the user comes back to
		// the activity.
		AppManager.checkforceUpdate();
	}

	protected void onStop() {
		super.onStop();
		stopTime = System.currentTimeMillis();
	}

	@Override
	public void cancel() {
		processor.cancel();
	}

	@Override
	public void showDialog(int dialogCode, String title, String message,
			DialogInterface.OnClickListener oklistener) {
		dialogProcessor.showDialog(dialogCode, title, message, oklistener);
	}

	@Override
	public void dismissDialog1(int id) {
		dialogProcessor.dismissDialog1(id);
	}

	/**
	 * Callback of CollectUtil.IRegisterLocationListener, for which onCreate set this activity as
	 * the listener; it hands the activity to LocationRegesiter.
	 */
	@Override
	public void registerListener() {
		LocationRegesiter.regesiterListener(this);
	}

	@Override
	public void showLoading(String loadingString, boolean cancelable) {
		dialogProcessor.showLoading(loadingString, cancelable);
	}

	@Override
	public void showLoading() {
		dialogProcessor.showLoading();
	}

	@Override
	public void showLoading(int resId) {
		dialogProcessor.showLoading(resId);
	}

	@Override
	public void showLoading(String title, String loadingString) {
		dialogProcessor.showLoading(title, loadingString);
	}

	@Override
	public void showLoading(String title, String loadingString,
			boolean cancelable) {
		dialogProcessor.showLoading(title, loadingString, cancelable);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clears the image loader's work when the system reports low memory.
		ImageLoader.getInstance(this).clearLoad();
	}
}
