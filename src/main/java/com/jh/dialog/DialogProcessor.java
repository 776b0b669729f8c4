/*
 * Gives one activity a single reusable loading dialog and any number of message dialogs kept by an
 * int code. Every showLoading form ends in the three-argument one, with no title and cancelable
 * unless told otherwise; destory dismisses and forgets all of them.
 */
package com.jh.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import com.jh.common.test.R;

/**
 * Shows and hides one activity's loading dialog and its message dialogs.
 */
public class DialogProcessor implements IDialog {
	private final Activity activity;
	private ProgressDialog loading;
	private final SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

	public DialogProcessor(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void showLoading() {
		showLoading(null, activity.getString(R.string.loading), true);
	}

	@Override
	public void showLoading(int resId) {
		showLoading(null, activity.getString(resId), true);
	}

	@Override
	public void showLoading(String loadingString) {
		showLoading(null, loadingString, true);
	}

	@Override
	public void showLoading(String loadingString, boolean cancelable) {
		showLoading(null, loadingString, cancelable);
	}

	@Override
	public void showLoading(String title, String loadingString) {
		showLoading(title, loadingString, true);
	}

	@Override
	public void showLoading(String title, String loadingString, boolean cancelable) {
		// Nothing is shown for an activity that is already finishing.
		if (activity.isFinishing()) {
			return;
		}
		if (loading == null) {
			// Made once and reused, so a second call changes the texts of the dialog already shown
			// instead of stacking another.
			loading = new ProgressDialog(activity);
		}
		loading.setTitle(title);
		loading.setMessage(loadingString);
		loading.setCancelable(cancelable);
		loading.show();
	}

	@Override
	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	@Override
	public void showDialog(int dialogCode, String title, String message, DialogInterface.OnClickListener oklistener) {
		// One dialog per code: an older one under the same code is closed first.
		dismissDialog1(dialogCode);
		Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, oklistener).create();
		dialogs.put(dialogCode, dialog);
		dialog.show();
	}

	@Override
	public void dismissDialog1(int id) {
		Dialog dialog = dialogs.get(id);
		// An unknown code does nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialogs.remove(id);
		}
	}

	/**
	 * The dialogs are made by showDialog, not by the activity's managed dialogs.
	 */
	public Dialog onCreateDialog(int id, Bundle args) {
		// Null when no dialog has that code.
		return dialogs.get(id);
	}

	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
	}

	public void destory() {
		hideLoading();
		for (int i = 0; i < dialogs.size(); i++) {
			// Dismissed before clear, since clearing alone would leave them on screen.
			dialogs.valueAt(i).dismiss();
		}
		dialogs.clear();
	}
}
