/*
 * Runs a single one-shot timer on a background daemon thread. startTime cancels any running timer
 * and starts a new one. If stopTime does not interrupt it within timeOut seconds, the callback
 * runs on that timer thread, not the main thread.
 */
package com.jh.common.messagecenter.util;

/**
 * Waits for an answer of the message center: when the time runs out before stopTime, the
 * time-out callback is called.
 */
public class CountDownUtil {
	public interface TimeOutCallBack {
		void timeOut();
	}

	private static CountDownUtil instance;
	/**
	 * Seconds to wait. It is read when the timer thread begins sleeping, so the default of 10
	 * gives a wait of 10 × 1000 = 10000 ms.
	 */
	private int timeOut = 10;
	private TimeOutCallBack timeOutCallBack;
	private Thread timer;

	public static synchronized CountDownUtil getInstance() {
		if (instance == null) {
			instance = new CountDownUtil();
		}
		return instance;
	}

	/**
	 * @param timeOut seconds
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setTimeOutCallBack(TimeOutCallBack timeOutCallBack) {
		this.timeOutCallBack = timeOutCallBack;
	}

	public synchronized void startTime() {
		// Cancelling first keeps at most one timer pending, so a restart pushes the deadline back
		// instead of adding a second one.
		stopTime();
		timer = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(timeOut * 1000L);
				} catch (InterruptedException e) {
					// An interrupt during the sleep comes from stopTime, so the thread ends
					// without calling the callback.
					return;
				}
				// The callback is read when the timer fires, so a callback set after startTime is
				// the one that gets called.
				if (timeOutCallBack != null) {
					timeOutCallBack.timeOut();
				}
			}
		};
		// As a daemon, a pending timer does not keep the process alive.
		timer.setDaemon(true);
		timer.start();
	}

	public synchronized void stopTime() {
		if (timer != null) {
			timer.interrupt();
			timer = null;
		}
	}

	public synchronized boolean isAlive() {
		return timer != null && timer.isAlive();
	}
}
