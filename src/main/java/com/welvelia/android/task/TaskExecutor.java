package com.welvelia.android.task;

import android.os.Handler;
import android.os.Message;

import com.welvelia.android.task.TaskCallbacks.CompletionCallback;
import com.welvelia.android.task.TaskCallbacks.ParameterizedTask;
import com.welvelia.android.task.TaskCallbacks.ProgressListener;
import com.welvelia.android.task.TaskCallbacks.ResultListener;
import com.welvelia.android.task.TaskCallbacks.Task;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is the simplest Task execution Service. It dispatches tasks
 * over a set of PriorityTaskQueue and delivers their results through a
 * single message handler.
 */
public final class TaskExecutor implements ResultListener<Integer>, TaskProgressListener {
		
	protected final PriorityTaskQueue[] queues;
	protected final boolean[] idle;
	protected boolean paused = false;
	protected TaskTagMarker idleCallback = null;
	protected int unsetPriority = Integer.MAX_VALUE;
	
	/** message identification codes */
	protected interface MessageId {
		int TASK_ERROR = 0x1337;
		int TASK_COMPLETED = 0x1338;
		int TASK_FAILED = 0x1339;
		int TASK_CANCELED = 0x133A;
		int QUEUE_IDLE = 0x133B;
		int QUEUE_BUSY = 0x133C;
		int TASK_PROGRESS = 0x133D;
		int PARAMTERIZED_TASK_PROGRESS = 0x133E;
	}
	
	protected ProgressListener<Integer> listener = null;
	protected boolean running = false;
	protected final Handler messageHandler = new ResultHandler();
	
	private Timer timer;
	
	/**
	 * Message handler able to deliver returning code messages to the main
	 * working thread (UI). 
	 */
	protected final class ResultHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public final void handleMessage(final Message msg) {
			// Messages are dropped unless start was called and no queue has been shut down; a
			// stopped executor never delivers late results.
			if(allQueuesRunning() && running) {
				switch(msg.what) {
					case MessageId.TASK_ERROR: {
						// Each callback is wrapped so a throwing task cannot break the handler
						// loop; the listener is then cleared to release the executor reference.
						final FailureResult error = (FailureResult) msg.obj;
						try {
							error.task.onError(error.error);
						} catch (Throwable err) {}
						((ResultListener<Integer>) error.task).setListener(null);
						break;
					}
	
					case MessageId.TASK_COMPLETED:
						try {
							((CompletionCallback) msg.obj).onSuccess();
						} catch (Throwable err) {}
						((ResultListener<Integer>) msg.obj).setListener(null);
						break;
						
					case MessageId.TASK_FAILED:
						try {
							((CompletionCallback) msg.obj).onError(null);
						} catch (Throwable err) {}
						((ResultListener<Integer>) msg.obj).setListener(null);
						break;
					
					case MessageId.PARAMTERIZED_TASK_PROGRESS: {
						final ProgressUpdate<Integer> progress = (ProgressUpdate<Integer>) msg.obj;
						try {
							progress.deliver();
						} catch (Throwable err) {}
						break;
					}
					
					case MessageId.TASK_PROGRESS:
						try {
							if(TaskExecutor.this.listener != null) {
								TaskExecutor.this.listener.onProgress((Integer[]) msg.obj);
							}
						} catch (Throwable err) {}
						break;

					case MessageId.TASK_CANCELED:
						try {
							final Object canceled = msg.obj;
						} catch (Throwable err) {}
						((ResultListener<Integer>) msg.obj).setListener(null);
						break;
					
					case MessageId.QUEUE_BUSY:
						// Only the transition into the paused state is recorded; repeated busy
						// messages while paused change nothing.
						if(TaskExecutor.this.idleCallback != null && !TaskExecutor.this.paused) {
							TaskExecutor.this.paused = true;
							final TaskTagMarker busyListener = TaskExecutor.this.idleCallback;
						}
						// An arg1 of -1 marks a message not tied to a queue, so the idle flags are
						// left untouched.
						if(msg.arg1 != -1) {
							TaskExecutor.this.idle[msg.arg1] = false;
						}
						break;
						
					case MessageId.QUEUE_IDLE:
						if(msg.arg1 != -1) {
							TaskExecutor.this.idle[msg.arg1] = true;
						}
						// Paused is reset only once every queue has reported idle, so one idle
						// queue among busy ones keeps the executor paused.
						if(TaskExecutor.this.idleCallback != null && TaskExecutor.this.allQueuesIdle() && TaskExecutor.this.paused) {
							final TaskTagMarker idleListener = TaskExecutor.this.idleCallback;
							TaskExecutor.this.paused = false;
						}
						break;
					
					default:
						break;
				}
			}
			// Runs after the switch so the base Handler behaviour still applies to every message,
			// including those dropped above.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Task error deliver helper relating a failed task to its error.
	 */
	private static final class FailureResult {
		final CompletionCallback task;
		final Throwable error;
		
		FailureResult(final CompletionCallback task, final Throwable error) {
			this.task = task;
			this.error = error;
		}
		
	}
	
	public TaskExecutor() {
		this(2);
	}
	
	/**
	 * Defines how many threads (one per queue) will be used to gather all
	 * tasks depending on their priority.
	 * @param threadCountForPriorityGroups number of queues, at least one is created
	 */
	public TaskExecutor(final int threadCountForPriorityGroups) {
		// Counts of zero or below still give one queue, so dispatch always has an index to clamp
		// to.
		final int count = Math.max(1, threadCountForPriorityGroups);
		queues = new PriorityTaskQueue[count];
		
		for (int i = 0; i < count; i++) {
			queues[i] = new PriorityTaskQueue(messageHandler, i);
		}
		
		// All flags start false, so allQueuesIdle stays false until each queue has posted at least
		// one QUEUE_IDLE.
		idle = new boolean[count];
	}

	@Override
	public final void start() {
		running = true;
		// starts all the queues threads
		for (final PriorityTaskQueue queue : queues) {
			queue.startWorker();
		}
		// preparing monitoring timer
		if(timer == null) {
			timer = new Timer();
		}
	}
	
	/**
	 * Post a new message to the TaskExecutor queue with given attributes
	 * (what, obj, arg1).
	 * @param what identifying code
	 * @param obj object to deliver
	 * @param arg1 index to use
	 */
	protected final void postMessage(final int what, final Object obj, final int arg1) {
		// Results always go through the handler, so callbacks run on the handler's thread and not
		// on a worker thread.
		final Message msg = Message.obtain();
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.what = what;
		
		messageHandler.sendMessage(msg);
	}

	@Override
	public final void setListener(final ProgressListener<Integer> listener) {
		this.listener = listener;
	}

	/// Schedule ///
	
	@Override
	public final void schedule(final Task task, final int group, final int priority) {
		dispatch(new RunnableTask(task), group, priority);
	}

	/**
	 * Schedule the given task in the queue matching the priority level.
	 * @param runnable the task to run
	 * @param group the level under which the task is queued
	 * @param priority the index of the queue to use, clamped to the existing queues
	 */
	private final void dispatch(final Runnable runnable, final int group, final int priority) {
		// pick up the right queue
		final int index = Math.max(0, Math.min(queues.length - 1, priority));
		// group not set: flags the chosen queue as busy
		if(group == unsetPriority) {
			postMessage(MessageId.QUEUE_BUSY, null, index);
		}
		queues[index].enqueue(runnable, group);
	}

	public final <ParameterType, Progress> void executeWithParams(final ParameterizedTask<ParameterType,Progress> task, final int group,
			final ParameterType ... params) {
			// Parameterized tasks always go to the first queue, whatever their priority.
			dispatch(new ParameterizedRunnable(task, params), group, 0);
	}
	
	/// CONTROL ///
	
	public final void stop() {
		running = false;
		// shutting down queues
		for (final PriorityTaskQueue queue : queues) {
			queue.shutdown();
		}
		// closing timer
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		// unset held listener
		listener = null;
	}
	
	/// INTERNAL QUEUE ///
	
	/**
	 * This abstract class just allow centralized task cancellation using a
	 * dedicated generic flag.
	 */
	protected abstract class CancellableTask extends TimerTask implements Runnable {
		protected boolean cancelled = false;
		protected final boolean repeating = false;
	}
	
	/**
	 * Helper task runnable
	 */
	protected final class RunnableTask extends CancellableTask implements ProgressListener<Integer> {
		
		protected final Task task;
		
		protected RunnableTask(final Task task) {
			this.task = task;
		}

		@Override
		public final void onProgress(final Integer... values) {
			postMessage(MessageId.TASK_PROGRESS, values, 0);
		}

		@Override
		public final void run() {
			boolean success;
			try {
				// The runnable becomes the task's progress listener, so progress reaches the
				// executor's listener as TASK_PROGRESS messages.
				task.setListener(this);
				success = task.call();
				// No result is posted once the task is cancelled or its worker interrupted, so a
				// stopped queue reports nothing.
				if(!cancelled && !Thread.currentThread().isInterrupted()) {
					if(success) {
						postMessage(MessageId.TASK_COMPLETED, task, 0);
					} else {
						postMessage(MessageId.TASK_FAILED, task, 0);
					}
				}
			} catch (InterruptedException ex) {
				// let pass
			} catch (Throwable ex) {
				// An interrupted worker posts no error either; InterruptedException itself is
				// ignored.
				if(!Thread.currentThread().isInterrupted()) {
					postMessage(MessageId.TASK_ERROR, new FailureResult(task, ex), 0);
				}
			}
		}
		
		@Override
		public final String toString() {
			return task.toString();
		}
	}
	
	/**
	 * Helper parameterized task runnable
	 */
	protected final class ParameterizedRunnable<ParameterType, Progress> extends CancellableTask implements ProgressListener<Progress> {
		
		protected final ParameterizedTask<ParameterType, Progress> task;
		protected final ParameterType[] params;
		
		protected ParameterizedRunnable(final ParameterizedTask<ParameterType, Progress> task, final ParameterType[] params) {
			this.task = task;
			this.params = params;
		}
		
		@Override
		public final void onProgress(final Progress... values) {
			postMessage(MessageId.PARAMTERIZED_TASK_PROGRESS, new ProgressUpdate<Progress>(this, values), 0);
		}
		
		@Override
		public final void run() {
			final ParameterizedTask<ParameterType, Progress> theTask = task;
			try {
				// The runnable becomes the task's progress listener, so progress reaches the
				// handler thread as PARAMTERIZED_TASK_PROGRESS messages.
				theTask.setListener(this);
				final ParameterType[] theParams = params;
				final boolean success = theTask.onStart(theParams);
				// Cancellation posts no result.
				if(!cancelled) {
					postMessage(success ? MessageId.TASK_COMPLETED : MessageId.TASK_FAILED, theTask, 0);
				}
			} catch (InterruptedException ex) {
				// let pass
			} catch (Throwable ex) {
				postMessage(MessageId.TASK_ERROR, new FailureResult(theTask, ex), 0);
			}
		}
		
		@Override
		public final String toString() {
			return task.toString();
		}
		
	}
	
	/**
	 * Holding the returned result to relate it to its task.
	 */
	public final class ProgressUpdate<T> {
		public final ParameterizedRunnable<?, T> owner;
		public final T[] results;
		
		public ProgressUpdate(final ParameterizedRunnable<?, T> owner, final T ... results) {
			this.owner = owner;
			this.results = results;
		}
		
		public final void deliver() throws Exception {
			// Progress is dropped once the owning runnable is cancelled, even if the message was
			// already queued.
			if(!owner.cancelled) {
				owner.task.onProgress(this.results);
			}
		}
		
		@Override
		public final String toString() {
			final StringBuilder res = new StringBuilder();
			if(this.results != null) {
				for(int i=0; i<this.results.length; i++) {
					res.append(this.results[i]);
				}
			}
			return new StringBuilder().append(owner.task.toString()).append(":").append(res.toString()).toString();
		}
	}
	
	// UTIL
	
	/**
	 * Quick access status for all threads at once to easily manage
	 * contiguous tasks
	 * @return true when all queues are running.
	 */
	protected final boolean allQueuesRunning() {
		// Gates every message delivery in ResultHandler.
		for(int i=0, len=queues.length; i<len; i++) {
			if(!queues[i].isRunning()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Helper to return quickly the global idle state for all queues.
	 * @return true when all queues are idle.
	 */
	protected final boolean allQueuesIdle() {
		// An executor with no idle reports yet counts as busy.
		for(int i=0, len=idle.length; i<len; i++) {
			if(!idle[i]) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected final void finalize() throws Throwable {
		// Shuts down queue threads and the timer if the executor is collected without stop.
		stop();
		super.finalize();
	}
}
