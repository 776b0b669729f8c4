/*
 * Fills the about layout with the app name from AppSystem and the installed package's version
 * name, under the title 关于.
 */
package com.jh.news.more.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;

/**
 * The about screen: the app's name and version.
 */
public class AppAboutActivity extends NewsBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContent(R.layout.app_about, "关于");
		((TextView) findViewById(R.id.about_name)).setText(AppSystem.getInstance().getAPPName());
		// The app's own package is installed, but the checked exception must still be caught; on
		// failure the version field stays as the layout left it.
		try {
			((TextView) findViewById(R.id.about_version)).setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
