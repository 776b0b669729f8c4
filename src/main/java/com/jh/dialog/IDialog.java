/*
 * Lets a screen show and hide a loading message, whose title, text and cancelable flag are all
 * optional, and show or dismiss message dialogs named by an int code.
 */
package com.jh.dialog;

import android.content.DialogInterface;

/**
 * A screen that shows loading and message dialogs.
 */
public interface IDialog {
	void showLoading();

	void showLoading(int resId);

	void showLoading(String loadingString);

	void showLoading(String loadingString, boolean cancelable);

	void showLoading(String title, String loadingString);

	void showLoading(String title, String loadingString, boolean cancelable);

	void hideLoading();

	void showDialog(int dialogCode, String title, String message, DialogInterface.OnClickListener oklistener);

	void dismissDialog1(int id);
}
