/*
 * Runs an IRetryTask on a single-thread ConcurrenceExcutor around a BaseTask that throws
 * JHException a set number of times. A task that fails once must be tried again and report success
 * on the second try. A retry cancelled after its first failure must stop trying and never report
 * fail.
 */
package com.jh.common.upload;

import static com.jh.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.TestSupport;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(TestSupport.Runner.class)
public class IRetryTaskTest extends TestSupport {
	/**
	 * Throws on the first failures calls and succeeds after that; tries is atomic because the
	 * executor thread increments it while the test thread reads it.
	 */
	private static class Failing extends BaseTask {
		final AtomicInteger tries = new AtomicInteger();
		final int failures;

		Failing(int failures) {
			this.failures = failures;
		}

		@Override
		public void doTask() throws JHException {
			if (tries.incrementAndGet() <= failures) {
				throw new JHException("down");
			}
			setSuccessFlag(true);
		}
	}

	@Test
	public void retriesUntilSuccessThenStopsWhenCancelled() throws Exception {
		final List<String> results = new ArrayList<String>();
		// With one failure the first try throws and the second succeeds, so tries must be 2.
		Failing once = new Failing(1);
		ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);
		excutor.addTask(new IRetryTask(once) {
			@Override
			public void success() {
				results.add("success");
			}
		});
		await(() -> results.size() == 1);
		assertEquals("success", results.get(0));
		assertEquals(2, once.tries.get());

		Failing always = new Failing(10);
		IRetryTask retry = new IRetryTask(always) {
			@Override
			public void fail(String errorMessage) {
				results.add("fail");
			}
		};
		excutor.addTask(retry);
		await(() -> always.tries.get() == 1);
		retry.cancelTask();
		// The pause gives a pending retry time to run; tries stays 1 and fail is never called, so
		// results still holds only the earlier success.
		Thread.sleep(600);
		assertEquals(1, always.tries.get());
		assertTrue(retry.isCancel());
		assertEquals(1, results.size());
	}
}
