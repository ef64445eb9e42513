package com.sohu.lib.common.task.manager;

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
					threadArray[i] = new LIFOFixedCachedTheadPool$TaskThread(this, i);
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

}
