package com.jh.app.util;

import android.app.Activity;
import android.os.Handler;

/**
 * A screen that runs its background tasks on the shared executor, each started once the screen's
 * current step (such as onCreate) has ended.
 */
public class BaseActivity extends Activity {
	private final Handler handler = new Handler();

	/**
	 * Posting moves the queuing to a later turn of the main loop, so a task handed over in
	 * onCreate starts after onCreate returns.
	 */
	public void excuteTask(final BaseTask task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ConcurrenceExcutor.getInstance().appendTask(task);
			}
		});
	}
}
