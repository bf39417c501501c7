package com.welvelia.android.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

	private final TaskExecutor executor = new TaskExecutor(1);
	private final List<String> seen = new ArrayList<String>();

	@After
	public void tearDown() {
		executor.stop();
	}

	private void runUntil(int size) throws InterruptedException {
		// Started only after the task is queued, so work queued earlier must run once the executor
		// starts.
		executor.start();
		for (int i = 0; i < 500 && seen.size() < size; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aParameterizedTaskGetsItsParameters() throws InterruptedException {
		executor.executeWithParams(new BaseTask<String, String>("params") {
			@Override
			public boolean onStart(String... params) {
				// Joins "a" and "b" as "a,b", the first entry expected below.
				seen.add(String.join(",", params));
				return true;
			}

			@Override
			public void onSuccess() {
				seen.add("success");
			}
		}, 1, "a", "b");
		runUntil(2);
		assertEquals("[a,b, success]", seen.toString());
	}

	@Test
	public void progressOfAScheduledTaskReachesTheExecutorsListener() throws InterruptedException {
		// Takes only the first progress value, so onProgress(42) gives "42".
		executor.setListener(values -> seen.add(String.valueOf(values[0])));
		executor.schedule(new ProgressTask("progress") {
			@Override
			public boolean call() throws Exception {
				onProgress(42);
				return true;
			}
		}, 1, 0);
		runUntil(1);
		assertEquals("[42]", seen.toString());
	}
}
