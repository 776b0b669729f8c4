package com.jh.news.disclose.activity;

import android.app.Activity;

/**
 * The disclosures screen, a plain screen here.
 */
public class NewsDisclosedActivity extends Activity {
}
