/*
 * Polls for messages on a fixed interval while started. startGet submits a looping task to a
 * two-thread executor. Each pass queues SocketApi's message-fetch task unless it is already
 * queued, then sleeps. The volatile startFlag is written by startGet and stopGet and read on the
 * loop thread, so a repeated start adds no second loop and a stop ends the loop.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

public class XiaoMiGetMsgTask implements GetMsgTask {
	private Context context;
	private ConcurrenceExcutor executor = new ConcurrenceExcutor(2);
	private BaseTask queryMesTask;
	private volatile boolean startFlag = false;
	
	public XiaoMiGetMsgTask(Context context) {
		this.context = context;
	}
	
	@Override
	public void startGet() {
		if(!startFlag){
			queryMesTask = new BaseTask(){
				@Override
				public void doTask() throws JHException {
					while(startFlag && !this.isCancel()){
						executor.executeTaskIfNotExist(SocketApi.getInstance(XiaoMiGetMsgTask.this.context).getMsgTask);
						try {
							Thread.sleep(SocketApi.MSG_CENTER_RECEIVER_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			// Raised before submission so the loop's first check sees true; cleared again by
			// stopGet.
			startFlag = true;
			executor.executeTaskIfNotExist(queryMesTask);
		}
	}

	@Override
	public void stopGet() {
		startFlag = false;
		executor.cancelTask(queryMesTask);
	}
	
}
