package com.jh.news.more.activity;

import android.app.Activity;

/**
 * The news search screen, a plain screen here.
 */
public class NewsSearchActivity extends Activity {
}
