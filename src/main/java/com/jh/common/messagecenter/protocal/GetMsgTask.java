package com.jh.common.messagecenter.protocal;

/**
 * Pulls the message center's packets on a schedule.
 */
public interface GetMsgTask {
	/**
	 * Pulls packets until stopGet is called.
	 */
	void startGet();

	void stopGet();
}
