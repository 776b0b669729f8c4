/*
 * Callback told of new feedback on a question, with the question's id and time.
 */
package com.jh.common.messagecenter;

import android.content.Context;

public interface IFeedbackCallback {
	void hasFeed(Context context, String questionId, String questionTime);
}
