/*
 * Runs a wrapped BaseTask up to three times, waiting five seconds after each thrown failure except
 * the last, and stops early on success or cancellation.
 */
package com.jh.common.upload;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

public abstract class IRetryTask extends BaseTask {
	protected BaseTask task;
	private int retryTimes=3;
	private int retryInterval=5000;
	
	public IRetryTask(BaseTask task){
		this.task=task;
	}
	
	@Override
	public void doTask() throws JHException {
		int retry=retryTimes;
		while(retry>0&&!this.isSuccess()&&!this.isCancel()){
			try {
				task.doTask();
				if(task.isSuccess()){
					this.setSuccessFlag(true);
				}
				// A normal return without success still uses up an attempt, with no wait before
				// the next.
				retry--;
			} catch (Exception e) {
				if(retry<=1){
					this.setSuccessFlag(false);
					this.setException(new JHException(e));
				}else{
					// 5000/200 gives 25 sleeps of 200 ms, with a cancel check between them, so a
					// cancel ends the wait within about 200 ms.
					for(int i = 0;i<retryInterval/200&&!this.isCancel();i++){
						try {
							Thread.sleep(200);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
				retry--;
			}
		}
		// A run that failed without any recorded exception gets the generic one here.
		if(!this.isCancel()&&!task.isSuccess()){
			this.setSuccessFlag(false);
			if(this.getException()==null){
				this.setException(new JHException("未捕获的异常"));
			}
		}
	}

	@Override
	public void cancelTask() {
		super.cancelTask();
		if(task!=null){
			task.cancelTask();
		}
	}

	@Override
	public boolean isCancel() {
		// Cancelling either this task or the wrapped one counts, which also ends the retry loop.
		return super.isCancel()||task.isCancel();
	}
}
