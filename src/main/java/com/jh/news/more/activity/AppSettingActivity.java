package com.jh.news.more.activity;

import android.app.Activity;

/**
 * The app settings screen, a plain screen here.
 */
public class AppSettingActivity extends Activity {
}
