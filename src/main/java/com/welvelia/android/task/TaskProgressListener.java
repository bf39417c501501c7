package com.welvelia.android.task;

/**
 * Starts the workers and queues a task under a group at a priority.
 */
public interface TaskProgressListener {
	public void start();
	
	public void schedule(TaskCallbacks.Task task, int group, int priority);
}
