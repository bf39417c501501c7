/*
 * Base task with a name, which toString returns, and empty callback defaults. Subclasses report
 * progress through publishProgress, which forwards it to the listener set by setListener and drops
 * any exception that listener throws. With no listener set, progress is discarded. onError and
 * onCancel are final no-ops, so subclasses cannot override them.
 */
package com.welvelia.android.task;

public abstract class BaseTask<Param, Progress> implements TaskCallbacks.ProgressListener<Progress>, TaskCallbacks.ParameterizedTask<Param, Progress> {
	protected final String name;

	public BaseTask(String taskName) {
		super();
		this.name = taskName;
	}

	@Override
	public void onProgress(Progress... object) throws Exception {}
	
	@Override
	public void onSuccess() {}
	
	@Override
	public final void onError(Throwable t) {}
	
	@Override
	public final void onCancel() {}
	
	@Override
	public String toString() {
		return name;
	}

	protected TaskCallbacks.ProgressListener<Progress> listener = null;
	
	protected final void publishProgress(Progress... progress) {
		try {
			if (listener != null) listener.onProgress(progress);
		} catch (Exception e) {}
	}

	@Override
    public final void setListener(TaskCallbacks.ProgressListener<Progress> listener) {
		this.listener = listener;
    }
}
