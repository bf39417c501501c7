package com.welvelia.android.task;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.LinkedList;

/**
 * Tasks queued by priority level and processed by a single worker thread.
 */
public final class PriorityTaskQueue {
	
	/// FIELDS ///
	private QueueWorker worker;
	/**
	 * Once shutdown sets this false the executor drops messages until startWorker sets it back.
	 */
	private boolean running = true;
	/**
	 * Stays -1 throughout, so dequeue normally falls back to the first remaining key.
	 */
	private int preferredPriority = -1;
	private int lastPriority = -1;
	
	protected final int threadIndex;
	
	private final SparseArray<LinkedList<Runnable>> queues = new SparseArray<LinkedList<Runnable>>();
	protected final Handler handler;

	public PriorityTaskQueue(final Handler master, final int id) {
		handler = master;
		threadIndex = id ;
	}

	/**
	 * Wakeup the thread working or start it if not alive
	 */
	public final synchronized void startWorker() {
		running = true;
		// A live worker is only woken or left running; a new thread is started when none exists or
		// the old one has died.
		if(worker != null && worker.isAlive()) {
			// just waking up
			switch(worker.state) {
			case QueueWorker.SUSPENDED:
				worker.state = QueueWorker.RUNNING;
				break;
			case QueueWorker.WAITING:
				worker.state = QueueWorker.RUNNING;
				synchronized (worker) {
					worker.notify();
				}
				break;
			case QueueWorker.INTERRUPTED:
				// An interrupted worker is replaced, not restarted, because a Thread can be
				// started only once.
				worker = new QueueWorker();
				worker.state = QueueWorker.RUNNING;
				worker.start();
				break;
				
			default:
				// is already running
				break;
			}
		} else {
			worker = new QueueWorker();
			worker.state = QueueWorker.RUNNING;
			worker.start();
		}
	}

	/**
	 * Add the task to the queue mapped to the desired priority level.
	 * @param task the task to queue
	 * @param priority the level of the queue
	 */
	public final void enqueue(final Runnable task, final int priority) {
		// One lock covers both the map and wait/notify, so a task cannot be queued between the
		// emptiness check and the wait.
		synchronized (queues) {
			LinkedList<Runnable> queue = queues.get(priority);
			if(queue ==  null) {
				queue = new LinkedList<Runnable>();
				queues.put(priority, queue);
			}
			// inserting task as first of queue
			queue.addFirst(task);
			// Wakes the worker if it is blocked waiting in dequeue.
			queues.notify();
		}		
	}
	
	/// CONTROL ///
	public final synchronized void shutdown() {
		running = false;
		// clear pending tasks
		synchronized (queues) {
			queues.clear();
		}
		// finally get rid of thread
		if(worker != null) {
			// Only a running worker is marked interrupted; its thread is interrupted in every case
			// so a blocked wait returns.
			if(worker.state == QueueWorker.RUNNING) {
				worker.state = QueueWorker.INTERRUPTED;
			}
			worker.interrupt();
			worker = null;
		}
	}

	public final boolean isRunning() {
		return running;
	}
	
	/// QUEUE PROCESSING ///
	
	/**
	 * Return the next task, waiting for one when all queues are empty.
	 * @return the next runnable, or null when interrupted while waiting.
	 */
	protected final Runnable dequeue() {
		synchronized (queues) {
			// An empty map sends QUEUE_IDLE before blocking; a null return, meaning interrupted,
			// ends the worker's run.
			if(queues.size() == 0) { // wait for next queued task
				lastPriority = -1;
				final Message msg = Message.obtain();
				msg.what = TaskExecutor.MessageId.QUEUE_IDLE;
				msg.arg1 = threadIndex;
				handler.sendMessage(msg);
				try {
					queues.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			int priority = preferredPriority;
			LinkedList<Runnable> queue = queues.get(priority);
			if(queue == null) { // no queue for the preferred priority
				final Message msg = Message.obtain();
				msg.what = TaskExecutor.MessageId.QUEUE_IDLE;
				msg.arg1 = threadIndex;
				handler.sendMessage(msg);
				// switch to the first remaining queue
				priority = queues.keyAt(0);
				queue = queues.get(priority);
			} else {
				final Message msg = Message.obtain();
				msg.what = TaskExecutor.MessageId.QUEUE_BUSY;
				msg.arg1 = threadIndex;
				handler.sendMessage(msg);
			}
			final Runnable executable = queue.removeLast();
			lastPriority = priority;
			// discarding temporarily empty queue.
			if(queue.isEmpty()) {
				queues.remove(priority);
			}
			return executable;
		}
	}
	
	/// INTERNALS ///
	/**
	 * Worker thread relying on state management, running the tasks of this
	 * PriorityTaskQueue one after another.
	 */
	private final class QueueWorker extends Thread {
		
		public static final int RUNNING = 1;
		public static final int SUSPENDED = 2;
		public static final int WAITING = 3;
		public static final int INTERRUPTED = 4;
		
		protected int state = RUNNING;
		private Runnable current = null;

		public QueueWorker() {
			// Daemon threads do not keep the process alive.
			this.setDaemon(true);
		}

		@Override
		public final void run() {
			// Workers run at the lowest Android thread priority.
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
				current = PriorityTaskQueue.this.dequeue();
				// A task polled after the state left RUNNING is dropped without running.
				if(state == RUNNING && current != null) {
					try {
						current.run();
					} catch (Throwable e) {}
				}
				current = null;
			}
		}
	}
}
