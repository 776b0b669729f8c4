package com.jh.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the broadcast that the update download sends when it finishes: a file of its type
 * goes to finishDownLoad, with the MD5 and SHA-1 the download announced.
 */
public class UpdateReceiver extends BroadcastReceiver {
	public static final String ACTION_DOWNLOAD_FINISH = "com.jh.update.DOWNLOAD_FINISH";
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_MD5 = "md5";
	public static final String EXTRA_SHA1 = "sha1";

	protected Context context;
	protected String md5;
	protected String sha1;

	/**
	 * The app's updates come as patches.
	 */
	public static UpdateReceiver newInstance() {
		return new PatchUpdateReceiver();
	}

	public void registerReceiver(Context context) {
		// The application context keeps the registration independent of the caller's activity.
		this.context = context.getApplicationContext();
		this.context.registerReceiver(this, new IntentFilter(ACTION_DOWNLOAD_FINISH));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String path = intent.getStringExtra(EXTRA_PATH);
		// Broadcasts without a path, or ending in another suffix, are ignored. A subclass changes
		// the suffix through getFileType.
		if (path != null && path.endsWith(getFileType())) {
			// Stored before finishDownLoad so it can check the file. Either value is null when the
			// broadcast did not carry it.
			md5 = intent.getStringExtra(EXTRA_MD5);
			sha1 = intent.getStringExtra(EXTRA_SHA1);
			finishDownLoad(path);
		}
	}

	protected String getFileType() {
		return ".apk";
	}

	protected void finishDownLoad(String apkPath) {
		com.jh.common.app.util.AppInstallUtil.installApp(context, apkPath);
	}
}
