/*
 * Opens the apk path as a file Uri with the package-archive type; NEW_TASK lets any context, not
 * only an activity, start the installer.
 */
package com.jh.common.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands an apk file to the package installer.
 */
public class AppInstallUtil {
	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
