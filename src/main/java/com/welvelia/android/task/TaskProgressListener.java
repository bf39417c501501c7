package com.welvelia.android.task;

/**
 * Callback for task start and for progress given as a count out of a total.
 */
public interface TaskProgressListener {
	public void onStart();
	
	public void onUpdate(TaskCallbacks.Task t, int progress, int total);
}
