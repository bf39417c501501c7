package com.welvelia.android.task;

import android.os.Handler;
import android.os.Message;

import com.welvelia.android.task.TaskCallbacks.CompletionCallback;
import com.welvelia.android.task.TaskCallbacks.ParameterizedTask;
import com.welvelia.android.task.TaskCallbacks.ProgressListener;
import com.welvelia.android.task.TaskCallbacks.ResultListener;
import com.welvelia.android.task.TaskCallbacks.Task;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Task scheduler running tasks on three worker threads bound to high, medium
 * and low priority waiters. Pending tasks of the current group come first,
 * then the others by descending priority.
 */
public final class PriorityTaskScheduler implements TaskProgressListener {
	
	/// WAITER ///
	final class TaskWaiter {
		
		public final String name;
		public final int priority;
		private int waiting = 0;
		
		public TaskWaiter(final String name, final int priority) {
			this.name = name;
			this.priority = priority;
		}
		
		public final void await() throws InterruptedException {
			synchronized (this) {
				// The count tells wakeWaiter whether anyone is waiting; finally keeps it right
				// even when the wait is interrupted.
				waiting++;
				try {
					wait();
				} catch (final InterruptedException e) {
					throw e;
				} catch (final Exception e) {
					// ignored
				} finally {
					waiting--;
				}
			}
		}
		
		/**
		 * Request a waiting worker thread to stop waiting and compute the
		 * pending task in queue. 
		 * @return true when a waiting thread was notified.
		 */
		public final boolean wakeWaiter() {
			boolean hasWaiter;
			synchronized (this) {
				// Notifies only if a thread is waiting; a false result lets schedule try the next
				// lower waiter.
				hasWaiter = waiting > 0;
				if(hasWaiter) {
					notify();
				}
			}
			return hasWaiter;
		}
		
	}
	
	/// FIELDS ///
	private boolean running = true;
	
	private final LinkedList<ScheduledTaskBase> pendingTasks;
	private final Handler messageHandler;
	private final WorkerThread[] workers;
	private final int threadCount;
	
	// waiters
	private final int highPriorityLevel = 2;
	final TaskWaiter highWaiter = new TaskWaiter("HighPrioTaskWaiter", 2);
	final TaskWaiter mediumWaiter = new TaskWaiter("MedPrioTaskWaiter", 1);
	final TaskWaiter lowWaiter = new TaskWaiter("LowPrioTaskWaiter", 0);
	/**
	 * Indexed by worker number: worker 0 gets the high waiter, 1 medium, 2 low.
	 */
	private final TaskWaiter[] waiters = { highWaiter, mediumWaiter, lowWaiter }; 
	
	// scheduling
	private int currentGroup = -1;
	protected TaskTagMarker queueListener = null;
	protected boolean busy = false;
	
	// message identifiers
	public interface MessageId {
		int TASK_ERROR = 13111;
		int TASK_COMPLETED = 13112;
		int TASK_FAILED = 13113;
		int TASK_CANCELED = 13114;
		int QUEUE_IDLE = 13115;
		int QUEUE_BUSY = 13116;
		int TASK_PROGRESS = 13117;
		int PARAMTERIZED_TASK_PROGRESS = 13118;
	}
	
	private TaskCallbacks.ProgressListener<Integer> listener = null;
	private TaskMarker taskMarker = null;
	private Timer timer;
		
  /**
   * Message handler able to deliver returning code messages to the main
   * working thread (UI). 
   */
  private final class SchedulerHandler extends Handler {
      @SuppressWarnings("unchecked")
      @Override
      public final void handleMessage(final Message msg) {
          // isRunning returns the running flag, so every message is dropped after stop has
          // shut the scheduler down, until start starts it again.
          if(isRunning()) {
              switch(msg.what) {
              case MessageId.TASK_COMPLETED:
                  try {
                      ((CompletionCallback) msg.obj).onSuccess();
                  } catch (Throwable err) {
                      if(taskMarker != null) {
                          final TaskMarker marker = taskMarker;
                      }
                  }
                  ((ResultListener<Integer>) msg.obj).setListener(null);
                  break;

              case MessageId.TASK_CANCELED: {
                  try {
                      final Object canceled = msg.obj;
                  } catch (Throwable err) {
                      if(taskMarker != null) {
                          final TaskMarker marker = taskMarker;
                      }
                  }
                  ((ResultListener<Integer>) msg.obj).setListener(null);
                  break;
              }

              case MessageId.TASK_ERROR: {
                  final ErrorInfo error = (ErrorInfo) msg.obj;
                  try {
                      error.task.onError(error.error);
                  } catch (Throwable err) {
                      if(taskMarker != null) {
                          final TaskMarker marker = taskMarker;
                      }
                  }
                  ((ResultListener<Integer>) error.task).setListener(null);
                  break;
              }

              case MessageId.TASK_PROGRESS:
                  try {
                      if(listener != null) {
                          listener.onProgress((Integer[]) msg.obj);
                      }
                  } catch(Throwable err) {
                      if(taskMarker != null) {
                          final TaskMarker marker = taskMarker;
                      }
                  }
                  break;

              case MessageId.TASK_FAILED:
                  try {
                      ((CompletionCallback) msg.obj).onError(null);
                  } catch (Throwable err) {
                      if(taskMarker != null) {
                          final TaskMarker marker = taskMarker;
                      }
                  }
                  ((ResultListener<Integer>) msg.obj).setListener(null);
                  break;

              case MessageId.PARAMTERIZED_TASK_PROGRESS: {
                  final ProgressResult<Integer> progress = (ProgressResult<Integer>) msg.obj;
                  try {
                      progress.deliver();
                  } catch(Throwable err) {
                      if(taskMarker != null) {
                          final TaskMarker marker = taskMarker;
                      }
                  }
                  break;
              }

              case MessageId.QUEUE_BUSY:
                  // Only the transition to busy is recorded; repeats change nothing.
                  if(queueListener != null && !busy) {
                      busy = true;
                      final TaskTagMarker busyListener = queueListener;
                  }
                  break;

              case MessageId.QUEUE_IDLE:
                  if(queueListener != null && busy) {
                      final TaskTagMarker idleListener = queueListener;
                      busy = false;
                  }
                  break;

              default:
                  break;
              }
          }
          super.handleMessage(msg);
      }
  };
	
	public PriorityTaskScheduler() {
		messageHandler = new SchedulerHandler();
		
		// set 3 concurrent thread workers for high, medium and lowest priorities
		threadCount = 3;
		workers = new WorkerThread[threadCount];
		
		// prepare list of pending tasks
		pendingTasks = new LinkedList<ScheduledTaskBase>();
	}
	
	/**
	 * Post a new message to the PriorityTaskScheduler queue with given attributes
	 * (what, obj, arg1).
	 * @param what identifying code
	 * @param obj object to deliver
	 * @param arg1 index to use
	 */
	private final void postMessage(final int what, final Object obj, final int arg1) {
	    final Message msg = Message.obtain();
	    msg.obj = obj;
	    msg.arg1 = arg1;
	    msg.what = what;

	    messageHandler.sendMessage(msg);
	}
	
	/**
	 * Return the fittest task for the given waiter and remove it from the
	 * pending tasks. When no task fits, the calling thread waits on the
	 * waiter and null is returned.
	 * @param waiter the waiter of the calling worker
	 * @return the task to run, or null
	 */
	protected final ScheduledTaskBase pollTask(final TaskWaiter waiter) {
		// The waiter's lock is held from the queue check until the wait, so a task enqueued in
		// between finds this worker counted as waiting and wakes it.
		synchronized (waiter) {
		try {
	    	ScheduledTaskBase future = null;
			// taking queue lock
		    synchronized (pendingTasks) {
		    	// organizing tasks from most to less prioritized
		    	Collections.sort(pendingTasks, new TaskOrderComparator(currentGroup));
		    	
		    	for (final ScheduledTaskBase task : pendingTasks) {
		    		// A worker takes tasks at or above its waiter's priority, so the low worker
		    		// (priority 0) can take any task, while the high one takes only priority 2 and
		    		// up.
		    		if(task.priority >= waiter.priority) {
		    			future = task;
		    			break;
		    		}
		    	}
    			// dispatch to suitable tasks
		    	if(future != null) {
		    		
		    		// lock the task for processing purpose
		    	    pendingTasks.remove(future);
		            // check current queue state
		            if(future.group != currentGroup && queueListener != null && busy) {
		                postMessage(MessageId.QUEUE_IDLE, null, -1);
		            }
		    		return future;
		    	}
		    }

		    // task unavailable, switch to wait mode
		    try {
		        if(queueListener != null && busy) {
		            postMessage(MessageId.QUEUE_IDLE, null, -1);
		        }
		        // Returns null even after a wakeup, so the worker loops and polls again.
		        waiter.await();
		        return null;
			} catch (final InterruptedException e) {
				// returning task if existing
				return future;
			}
		} catch (final Exception err) {
			// ignored
		}
		}
		
		return null;
	}
	
	/**
	 * Compares tasks of the current group first, then by descending
	 * priority.
	 */
	private final class TaskOrderComparator implements Comparator {

		private final int group;
		
		TaskOrderComparator(final int group) {
			this.group = group;
		}
		
		@Override
		public final int compare(final Object first, final Object second) {
			final ScheduledTaskBase f1 = (ScheduledTaskBase) first;
			final ScheduledTaskBase f2 = (ScheduledTaskBase) second;
			int result;
			if(f1.group == group && f2.group != group) {
				result = -1;
			} else if(f1.group != group && f2.group == group) {
				result = 1;
			} else {
				// Ties in group order by descending priority, e.g. priorities 2 and 0 compare as 0
				// - 2 = -2, so the 2 comes first.
				result = f2.priority - f1.priority;
			}
			return result;
		}
	}

	@Override
	public final void start() {
		// starting current thread pool
		synchronized (workers) {
			running = true;
			for (int i = 0; i < threadCount; i++) {
				WorkerThread worker = workers[i];
				// Clamping keeps worker indices past the waiter array on the low waiter.
				final TaskWaiter waiter = waiters[Math.min(i, waiters.length-1)];
				if(worker != null && worker.isAlive()) {
					// just waking up the task switch
					switch(worker.state) {
						case WorkerThread.SUSPENDED:
							worker.state = WorkerThread.RUNNING;
							break;
						case WorkerThread.WAITING:
							worker.state = WorkerThread.RUNNING;
							synchronized (worker) {
								worker.notify();
							}
							break;
						case WorkerThread.INTERRUPTED:
							worker = new WorkerThread(waiter);
							worker.state = WorkerThread.RUNNING;
							worker.start();
							break;
							
						default:
							// is already running
							break;
					}
				} else {
					worker = new WorkerThread(waiter);
					worker.state = WorkerThread.RUNNING;
					worker.start();
				}
				// restore the holding array
				workers[i] = worker;
			}
		}
		
		// set monitoring timer
		if(timer == null) {
			timer = new Timer();
		}
	}
	
	/**
	 * Add the task to the pending tasks.
	 * @param task the task to queue
	 */
	private final void enqueue(final ScheduledTaskBase task) {
		synchronized (pendingTasks) {
			pendingTasks.addLast(task);
			// check current queue state
			if(task.group == currentGroup && queueListener != null && !busy) {
				postMessage(MessageId.QUEUE_BUSY, null, task.priority);
			}
		}
	}

	/// CONTROL ///
	@Override
	public final void schedule(final Task task, final int group, final int priority) {
		final ScheduledTask scheduledTask = new ScheduledTask(task, group, priority);
		enqueue(scheduledTask);
		// wake the matching waiter, falling back to lower ones when none is waiting
		switch(scheduledTask.priority) {
			case 2:
				if(highWaiter.wakeWaiter()) {
					break;
				}
				
			case 1:
				if(mediumWaiter.wakeWaiter()) {
					break;
				}
				
			default:
				lowWaiter.wakeWaiter();
				break;
		}
	}

	public final void stop() {
		synchronized (workers) {
			// Cleared under the workers lock, which isRunning also takes, so the handler sees the
			// change at once.
			running = false;
			
			// clear current queue
			synchronized (pendingTasks) {
				pendingTasks.clear();
			}
			
			// get rid of workers
			for (int i = 0; i<threadCount; i++) {
				final WorkerThread worker = workers[i];
				if(worker != null) {
					if(worker.state == WorkerThread.RUNNING) {
						worker.state = WorkerThread.INTERRUPTED;
					}
					// Cancels the running task and interrupts the thread, so a worker waiting in
					// pollTask wakes and exits.
					worker.cancelCurrent();
					workers[i] = null;
				}
			}
		}
		
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// unset held listener
		listener = null;
	}
	
	public final boolean isRunning() {
		synchronized (workers) {
			return running;
		}
	}
	
	/// INTERNALS ///
	/**
	 * Worker thread relying on state management, polling the pending tasks
	 * fitting its waiter.
	 */
	private final class WorkerThread extends Thread {
		
		public static final int RUNNING = 1;
		public static final int SUSPENDED = 2;
		public static final int WAITING = 3;
		public static final int INTERRUPTED = 4;
		
		protected int state = RUNNING;
		protected ScheduledTaskBase currentTask = null;
		private final TaskWaiter waiter;

		public WorkerThread(final TaskWaiter waiter) {
			this.setDaemon(true);
			this.waiter = waiter;
		}
		
		/**
		 * Synchronized on the thread, so it cannot interleave with the SUSPENDED wait, which holds
		 * the same lock.
		 */
		public synchronized final void cancelCurrent() {
			if(currentTask != null) {
				currentTask.cancel();
			}
			this.interrupt();
		}

		@Override
		public final void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			while(state != INTERRUPTED) {
				if(state ==  SUSPENDED) {
					try {
						state = WAITING;
						synchronized (this) {
							wait();
						}
					} catch (InterruptedException e) {
						return;
					}
				}
				// Cleared first so cancelCurrent does not cancel a task that has already finished.
				currentTask = null;
				currentTask = PriorityTaskScheduler.this.pollTask(waiter);
				if(state == RUNNING && currentTask != null) {
					try {
						currentTask.run();
					} catch (Throwable e) {
						// Exceptions from a task are swallowed so the worker loop keeps running.
						if(taskMarker != null) {
							final TaskMarker marker = taskMarker;
						}
					}
				}
			}
		}
	}
	
	/**
	 * This abstract class just allow centralized task cancellation using a
	 * dedicated generic flag.
	 */
	public abstract class ScheduledTaskBase extends TimerTask implements Runnable {
		protected boolean cancelled = false;
		
		public final int priority;
		public final int group;
		public final boolean repeating;
		
		protected ScheduledTaskBase(final int group, final int priority) {
			this.group = group;
			this.priority = priority;
			this.repeating = false;
		}
	}

	/**
	 * Helper task runnable
	 */
	protected final class ScheduledTask extends ScheduledTaskBase {
		
		protected Task task;
		
		protected ScheduledTask(final Task task, final int group, final int priority) {
			super(group, priority);
			this.task = task;
		}
		
		@Override
		public final boolean cancel() {
			final Task current = this.task;
			if(current != null) {
				// onCancel runs on a separate thread so a slow or blocking callback does not hold
				// up the caller, which holds the worker's lock during shutdown.
				new Thread() {
					@Override
					public final void run() {
						current.onCancel();
						// Set only after onCancel returns, so a task finishing meanwhile may still
						// post its own result.
						cancelled = true;
						postMessage(MessageId.TASK_CANCELED, current, 0);
					}
				}.start();
			}
			return super.cancel();			
		}

		@Override
		public final void run() {
			final Task theTask = task;
			try {
				if(theTask.call()) {
					if(!cancelled && !Thread.currentThread().isInterrupted()) {
						postMessage(MessageId.TASK_COMPLETED, theTask, 0);
					}
				} else {
					if(!cancelled && !Thread.currentThread().isInterrupted()) {
						postMessage(MessageId.TASK_FAILED, theTask, 0);
					}
				}
			} catch (InterruptedException ex) {
				// let pass
			} catch (Throwable ex) {
				if(!cancelled && !Thread.currentThread().isInterrupted()) {
					postMessage(MessageId.TASK_ERROR, new ErrorInfo(theTask, ex), 0);
				}
			} finally {
				// The task is released after one run; a second run would find it null and throw.
				task = null;
			}
		}
		
		@Override
		public final String toString() {
			return null;
		}
	}

	/**
	 * Holding thrown error to relate it to its runnable.
	 */
	protected static final class ErrorInfo {
		final CompletionCallback task;
		final Throwable error;
		
		ErrorInfo(final CompletionCallback task, final Throwable error) {
			this.task = task;
			this.error = error;
		}
	}
	
	/**
	 * Helper parameterized task runnable
	 */
	protected final class ScheduledParameterizedTask<ParameterType, Progress> extends ScheduledTaskBase implements ProgressListener<Progress> {
		
		protected ParameterizedTask<ParameterType, Progress> task;
		protected ParameterType[] params;
		/**
		 * Must be set before run, onProgress or cancel; the constructor leaves it null.
		 */
		PriorityTaskScheduler owner;
		
		protected ScheduledParameterizedTask() {
			super(0, 0);
		}
		
		@Override
		public final void onProgress(final Progress... values) {
			owner.postMessage(MessageId.PARAMTERIZED_TASK_PROGRESS, owner.new ProgressResult<Progress>(this, values), 0);
		}
		
		@Override
		public final boolean cancel() {
			final ParameterizedTask<ParameterType, Progress> current = this.task;
			if(current != null) {
				new Thread() {
					@Override
					public final void run() {
						current.onCancel();
						cancelled = true;
						owner.postMessage(MessageId.TASK_CANCELED, current, 0);
					}
				}.start();
			}
			return super.cancel();			
		}
		
		@Override
		public final void run() {
			final ParameterizedTask<ParameterType, Progress> theTask = task;
			try {
				theTask.setListener(this);
				final ParameterType[] theParams = params;
				final boolean success = theTask.onStart(theParams);
				// Cancellation or interruption posts no result.
				if(!cancelled && !Thread.currentThread().isInterrupted()) {
					owner.postMessage(success ? MessageId.TASK_COMPLETED : MessageId.TASK_FAILED, theTask, 0);
				}
			} catch (InterruptedException ex) {
				// let pass
			} catch (Throwable ex) {
				if(!cancelled && !Thread.currentThread().isInterrupted()) {
					owner.postMessage(MessageId.TASK_ERROR, new ErrorInfo(theTask, ex), 0);
				}
			} finally {
				task = null;
				params = null;
			}
		}
		
		@Override
		public final String toString() {
			return null;
		}
		
	}
	
	/**
	 * Holding the returned result to relate it to its task.
	 */
	protected final class ProgressResult<T> {
		public ScheduledParameterizedTask<?, T> owner;
		public ParameterizedTask<?, T> task;
		public final T[] results;
		
		public ProgressResult(final ScheduledParameterizedTask<?, T> owner, final T ... results) {
			this.owner = owner;
			// The task is captured now, because run clears the owner's reference when it ends.
			this.task = owner.task;
			this.results = results;
		}
		
		public final void deliver() throws Exception {
			if(!owner.cancelled && task != null) {
				task.onProgress(this.results);
			}
			// release references
			owner = null;
			task = null;
		}
		
		@Override
		public final String toString() {
			final ParameterizedTask<?, T> task = this.task;
			return null;
		}
	}
}
