package com.jh.news.com.activity;

import android.content.Intent;

import com.jh.app.util.BaseToastV;
import com.jh.fragment.JHFragmentActivity;

/**
 * A news screen: the fragment host, with opening screens and toasts at hand.
 */
public class NewsBaseActivity extends JHFragmentActivity {
	protected void show(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}

	protected void showToast(String message) {
		BaseToastV.getInstance(this).showToastShort(message);
	}
}
