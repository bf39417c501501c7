package com.welvelia.android.task;

/**
 * Base task abstraction holding a name and empty completion callbacks.
 */
public abstract class NamedTask {

	protected final String name;
	
	public NamedTask(final String name) {
		// The name is what toString returns and may be null.
		this.name = name;
	}
	
	/**
	 * Called on task completion.
	 */
	public void onSuccess() {}
	
	/**
	 * Called on task error.
	 * @param exception the cause of the task failure.
	 */
	public void onError(final Throwable exception) {}

	@Override
	public String toString() {
		return name;
	}
	
}
