/*
 * Holds one TextView in a row. Its public click listener, once the caller attaches it, opens a
 * chooser that sends the app name and the stored share address as plain text, titled with the
 * row's text.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;

/**
 * The "share with friends" entry: a tap shares the app's share address.
 */
public class ShareToOthersView extends LinearLayout {
	private final TextView title;

	public final View.OnClickListener onClickListenerComeFromSetting = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Falls back to an empty string, and the shared text is then the app name followed by
			// a space.
			String url = getContext().getSharedPreferences("shareappicon", Context.MODE_PRIVATE).getString("shareurl", "");
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, AppSystem.getInstance().getAPPName() + " " + url);
			getContext().startActivity(Intent.createChooser(share, title.getText()));
		}
	};

	public ShareToOthersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		title = new TextView(context);
		addView(title);
	}

	public void setTitles(String text) {
		title.setText(text);
	}

	public void setTextSize(int size) {
		title.setTextSize(size);
	}

	/**
	 * Takes a color resource id and resolves it here, not a color value.
	 */
	public void setTextColor(int colorRes) {
		title.setTextColor(getResources().getColor(colorRes));
	}
}
