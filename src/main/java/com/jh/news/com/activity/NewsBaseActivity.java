package com.jh.news.com.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.fragment.JHFragmentActivity;
import com.jh.news.R;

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

	/**
	 * Shows a layout that holds the app's title bar (title_bar) with this title; its back button
	 * closes the screen.
	 */
	protected void setTitledContent(int layoutResID, CharSequence title) {
		// This must come before setContentView; Android throws when a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must hold tv_title and iv_retu, or findViewById gives null and the lines
		// below throw.
		setContentView(layoutResID);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.iv_retu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
