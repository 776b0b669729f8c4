/*
 * Builds its content in code: a row with a spinner and a text view, padded in pixels. setMessage
 * changes only the text, so it can be called while the dialog shows, and cancelable decides
 * whether back dismisses it.
 */
package com.jh.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small waiting dialog: a spinner and a message.
 */
public class ProgressDialog extends Dialog {
	private final TextView message;

	public ProgressDialog(Context context, boolean cancelable) {
		super(context);
		setCancelable(cancelable);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setPadding(40, 40, 40, 40);
		content.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(30, 0, 0, 0);
		content.addView(message);
		setContentView(content);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
