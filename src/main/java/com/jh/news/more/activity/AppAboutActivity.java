package com.jh.news.more.activity;

import android.app.Activity;

/**
 * The about screen, a plain screen here.
 */
public class AppAboutActivity extends Activity {
}
