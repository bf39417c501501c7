package com.welvelia.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Results posted to the main looper run only when a test idles it, which is why every wait loop
 * calls idle().
 */
@RunWith(RobolectricTestRunner.class)
public class PriorityTaskSchedulerTest {

	private PriorityTaskScheduler scheduler;

	/** Records where its work and its result ran. */
	private static final class RecordingTask extends ProgressTask {
		/**
		 * True succeeds, false fails without an exception, and null makes call() throw.
		 */
		final Boolean outcome;
		/**
		 * Volatile because call() writes it on a worker thread and the test thread reads it.
		 */
		volatile Thread callThread;
		Thread resultThread;
		boolean succeeded;
		Throwable error;
		boolean failed;

		RecordingTask(Boolean outcome) {
			super("RecordingTask");
			this.outcome = outcome;
		}

		@Override
		public boolean call() throws Exception {
			callThread = Thread.currentThread();
			if (outcome == null) {
				throw new IllegalStateException("panne");
			}
			return outcome;
		}

		@Override
		public void onSuccess() {
			resultThread = Thread.currentThread();
			succeeded = true;
		}

		@Override
		public void onError(Throwable exception) {
			resultThread = Thread.currentThread();
			error = exception;
			failed = true;
		}
	}

	@Before
	public void setUp() throws InterruptedException {
		scheduler = new PriorityTaskScheduler();
		scheduler.start();
		// Let the workers reach their waiters, as they do long before the app schedules anything.
		Thread.sleep(100);
	}

	@After
	public void tearDown() {
		scheduler.stop();
	}

	private void runOnScheduler(RecordingTask task) throws InterruptedException {
		// Same group and priority as the app's reset task.
		scheduler.schedule(task, 20, 2);
		// Polls up to 500 times, about 5 s; on timeout it just returns and the assertions fail.
		for (int i = 0; i < 500 && task.resultThread == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void taskRunsOnAWorkerAndItsSuccessComesBackOnTheMainLooper() throws InterruptedException {
		RecordingTask task = new RecordingTask(true);
		runOnScheduler(task);

		assertTrue(task.succeeded);
		assertNotSame(Looper.getMainLooper().getThread(), task.callThread);
		assertSame(Looper.getMainLooper().getThread(), task.resultThread);
	}

	@Test
	public void failureAndErrorComeBackAsOnError() throws InterruptedException {
		RecordingTask refused = new RecordingTask(false);
		runOnScheduler(refused);
		// A false result is a failure with no exception.
		assertTrue(refused.failed);
		assertNull(refused.error);

		RecordingTask broken = new RecordingTask(null);
		runOnScheduler(broken);
		assertTrue(broken.failed);
		assertEquals("panne", broken.error.getMessage());
		assertSame(Looper.getMainLooper().getThread(), broken.resultThread);
	}

	@Test
	public void aRestartedSchedulerDeliversResultsAgain() throws InterruptedException {
		// Reuses the stopped instance; tearDown stops it once more.
		scheduler.stop();
		scheduler.start();
		RecordingTask task = new RecordingTask(true);
		runOnScheduler(task);
		assertTrue(task.succeeded);
	}

	@Test
	public void aTaskQueuedWhileTheWorkerGoesToWaitStillRuns() throws InterruptedException {
		final CountDownLatch release = new CountDownLatch(1);
		ProgressTask first = new ProgressTask("first") {
			@Override
			public boolean call() throws Exception {
				// True once released, false after 5 s; either way the task ends.
				return release.await(5, TimeUnit.SECONDS);
			}
		};
		scheduler.schedule(first, 20, 0);
		// Gives a worker time to take the first task and block in await.
		Thread.sleep(100);
		RecordingTask second = new RecordingTask(true);
		// Holding the low waiter stops its worker on its way from the ended first task to its wait
		// while the second task is queued.
		synchronized (scheduler.lowWaiter) {
			release.countDown();
			Thread.sleep(100);
			// Queued before the worker reaches its wait, so the worker must find it without a new
			// signal.
			scheduler.schedule(second, 20, 0);
		}
		for (int i = 0; i < 200 && second.resultThread == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(second.succeeded);
	}
}
