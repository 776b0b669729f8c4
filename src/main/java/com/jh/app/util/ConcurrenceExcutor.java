package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs BaseTasks on its own worker threads, at most threadCount of them, in queue order; a worker
 * that has waited idle for a while ends. The result callback of each task is posted to the main
 * thread.
 */
public class ConcurrenceExcutor {
	private static ConcurrenceExcutor instance;
	/**
	 * The queue also guards running and workers, and it is the monitor that idle workers wait on.
	 */
	private final LinkedList<BaseTask> queue = new LinkedList<BaseTask>();
	private final List<BaseTask> running = new LinkedList<BaseTask>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** How long a worker waits for a task before it ends. */
	private static final long IDLE_MILLIS = 30000;
	private final int threadCount;
	/** The workers running, guarded by the queue. */
	private int workers;

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			// The shared instance runs at most 5 workers at once.
			instance = new ConcurrenceExcutor(5);
		}
		return instance;
	}

	public ConcurrenceExcutor(int threadCount) {
		this.threadCount = threadCount;
	}

	/**
	 * Starts a worker while fewer than threadCount run; called with the queue held.
	 */
	private void startWorker() {
		if (workers >= threadCount) {
			return;
		}
		workers++;
		// The name takes the current count, so names can repeat once workers have ended.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					BaseTask task;
					synchronized (queue) {
						if (queue.isEmpty()) {
							try {
								// A worker waits at most 30 s; the notify in queue() wakes one
								// waiting worker.
								queue.wait(IDLE_MILLIS);
							} catch (InterruptedException e) {
								// ends as an idle worker does
							}
						}
						// a worker left idle ends; the next task queued starts another
						if (queue.isEmpty()) {
							workers--;
							return;
						}
						task = queue.removeFirst();
						running.add(task);
					}
					// The task runs outside the lock so other workers can take tasks meanwhile.
					execute(task);
					synchronized (queue) {
						running.remove(task);
					}
				}
			}
		}, "ConcurrenceExcutor-" + workers);
		worker.setDaemon(true);
		worker.start();
	}

	private void execute(final BaseTask task) {
		if (task.isCancel()) {
			return;
		}
		// This is cleared so a task run again does not report the failure of its last run.
		task.setException(null);
		try {
			task.prepareTask();
			task.doTask();
		} catch (JHException e) {
			task.setException(e);
		} catch (Exception e) {
			task.setException(new JHException(e));
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Cancel is checked again on the main thread, so cancelling after doTask ends
				// still suppresses success and fail.
				if (task.isCancel()) {
					return;
				}
				if (task.getException() == null) {
					task.success();
				} else {
					task.fail(task.getException());
				}
			}
		});
	}

	private void queue(BaseTask task, boolean first) {
		if (task == null) {
			return;
		}
		synchronized (queue) {
			if (first) {
				// With first set, the task runs before every task already waiting.
				queue.addFirst(task);
			} else {
				queue.addLast(task);
			}
			startWorker();
			queue.notify();
		}
	}

	public void addTask(BaseTask task) {
		queue(task, false);
	}

	public void appendTask(BaseTask task) {
		queue(task, false);
	}

	public void addTaskFirst(BaseTask task) {
		queue(task, true);
	}

	/**
	 * Queues the task unless it is already queued or running.
	 */
	public void executeTaskIfNotExist(BaseTask task) {
		if (task == null) {
			return;
		}
		synchronized (queue) {
			// Matching uses equals, so a task equal to one queued or running is dropped.
			if (queue.contains(task) || running.contains(task)) {
				return;
			}
			queue.addLast(task);
			startWorker();
			queue.notify();
		}
	}

	/**
	 * Cancels every task still queued.
	 */
	public void cancelAll() {
		synchronized (queue) {
			// Running tasks are not touched: they finish and their callbacks still run.
			for (BaseTask task : queue) {
				task.cancelTask();
			}
			queue.clear();
		}
	}

	public void cancelTask(BaseTask task) {
		if (task == null) {
			return;
		}
		// The flag is set first, so a worker that already took the task skips it or drops its
		// callback.
		task.cancelTask();
		synchronized (queue) {
			queue.remove(task);
		}
	}
}
