/*
 * Named task that forwards its Integer progress to whatever listener was last set, leaving call to
 * subclasses; cancellation does nothing unless overridden.
 */
package com.welvelia.android.task;

import com.welvelia.android.task.TaskCallbacks.ProgressListener;
import com.welvelia.android.task.TaskCallbacks.Task;

/**
 * Named task relaying its progress to the listener it was given.
 */
public abstract class ProgressTask extends NamedTask implements ProgressListener<Integer>, Task {
	
	protected ProgressListener<Integer> listener = null;
	
	public ProgressTask(final String name) {
		super(name);
	}

	@Override
	public final void setListener(final ProgressListener<Integer> listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onProgress(final Integer... results) throws Exception {
		// Listener exceptions are swallowed here, so a failing listener never aborts the task
		// reporting progress; with no listener set the values are dropped.
		try {
			if(listener != null) {
				listener.onProgress(results);
			}
		} catch (Exception err) {
			// let pass!
		}
	}

	@Override
	public void onCancel() {}

}
