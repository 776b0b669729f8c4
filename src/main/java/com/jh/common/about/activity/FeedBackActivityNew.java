/*
 * Builds a reply notice from string resources, with the body formatted from the question time, and
 * hands title and body to the shared NotifyManager.
 */
package com.jh.common.about.activity;

import android.content.Context;

import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.test.R;

/**
 * The feedback screen's notice that a question was answered.
 */
public class FeedBackActivityNew {
	public static void sendNotifcation(Context context, String questionId, String questionTime) {
		NotifyManager.getManager().displayNotifyMessage(context.getString(R.string.feedback_reply),
				context.getString(R.string.feedback_reply_content, questionTime));
	}
}
