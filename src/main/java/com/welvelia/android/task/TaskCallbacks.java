package com.welvelia.android.task;

/**
* Interface defining all stereotypes of tasks in this package.
*/
public interface TaskCallbacks {
	
	/**
	* Callback called on request cancellation. 
	*/
	interface Cancellable {
		/**
		 * Called when a scheduled task is cancelled, on a separate thread started just for this
		 * call.
		 */
		void onCancel();			
	}
	
	/**
	* Task reporting its success or failure through its completion callbacks.
	*/
	interface Task extends ResultListener<Integer>, Cancellable, CompletionCallback {
		
	  /**
	   * Called on task execution.
	   * @return true if operation completed successfully, false otherwise.
	   * @throws Exception wrapping any possible exception.
	   */
	  boolean call() throws Exception;
	}
		
	/**
	* Access point called back after the task completion.
	*/
	interface CompletionCallback {
	    /**
	    * Called on task completion.
	    */
	    void onSuccess();

	    /**
	    * Called on task error.
	    * @param exception the cause of the task failure.
	    */
	    void onError(final Throwable exception);
	}
		
	interface ResultListener<T> {
		void setListener(final ProgressListener<T> listener);
	}

	interface ProgressListener<T> {
		public void onProgress(final T ... values) throws Exception;
	}

	/**
	* A parameterizable task running asynchronously.
	*/
	interface ParameterizedTask<ParameterType, Progress>
	extends ResultListener<Progress>, ProgressListener<Progress>, Cancellable, CompletionCallback {
	  /**
	   * Called on task execution with the parameters given when it was scheduled.
	   * @return true if operation completed successfully, false otherwise.
	   */
	  public boolean onStart(final ParameterType ... params) throws Exception;
	}

}
