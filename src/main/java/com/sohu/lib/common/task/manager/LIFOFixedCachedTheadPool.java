package com.sohu.lib.common.task.manager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Works like the FIFO pool but uses a LIFO queue, so the newest task runs first and a full queue
 * discards the oldest waiting task.
 */
public class LIFOFixedCachedTheadPool {
	private int threadCount = 2;
	private int queueCapacity = 20;
	long keepAliveSeconds = 20L;

	protected final LIFOBlockingQueue mTaskQueue;
	protected AtomicBoolean[] mProcessState = {new AtomicBoolean(false),
			new AtomicBoolean(false)};

	protected final Thread[] threadArray;

	public LIFOFixedCachedTheadPool() {
		this.mTaskQueue = new LIFOBlockingQueue(queueCapacity);
		this.threadArray = new Thread[this.threadCount];
	}

	public LIFOFixedCachedTheadPool(int corePoolSize, int queueCapacity,
			long keepAliveSeconds) {
		this.threadCount = corePoolSize;
		this.queueCapacity = queueCapacity;
		this.keepAliveSeconds = keepAliveSeconds;
		this.mProcessState = new AtomicBoolean[corePoolSize];
		for (int i = 0; i < corePoolSize; i++) {
			this.mProcessState[i] = new AtomicBoolean(false);
		}
		this.mTaskQueue = new LIFOBlockingQueue(this.queueCapacity);
		this.threadArray = new Thread[this.threadCount];
	}
	/**
	 * offer never fails here, so every task is queued. A thread is started only if some index is
	 * free.
	 */
	public void excute(Runnable r) {
		if (mTaskQueue.offer(r)) {
			for (int i = 0; i < threadCount; i++) {
				if (mProcessState[i].compareAndSet(false, true)) {
					threadArray[i] = new TaskThread(this, i);
					threadArray[i].setPriority(4);
					threadArray[i].start();
					break;
				}
			}
		}
	}

	protected void resetProcessState(int index) {
		mProcessState[index].set(false);
	}

	public static class TaskThread extends Thread {
		private LIFOFixedCachedTheadPool pool;
		protected int runId = 0;

		public TaskThread(LIFOFixedCachedTheadPool pool, int i) {
			super();
			this.pool = pool;
			runId = i;
		}

		/**
		 * Loops until a poll times out empty, then frees its index so excute can start a fresh thread
		 * in that slot, unless a task came in meanwhile and it can claim the index again.
		 */
		public void run() {
			Runnable run = null;
			while (true) {
				try {
					run = (Runnable) pool.mTaskQueue.poll(pool.keepAliveSeconds,
							TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					run = null;
				}

				if (run == null) {
					pool.resetProcessState(runId);
					// a task offered while this index still read busy started no thread: take it back
					if (pool.mTaskQueue.size() > 0 && pool.mProcessState[runId].compareAndSet(false, true)) {
						continue;
					}
					break;
				}
				run.run();
			}
		}
	}
}
