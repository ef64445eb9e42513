package com.sohu.lib.common.task.manager;

import java.util.concurrent.TimeUnit;

public class FIFOFixedCachedTheadPool$TaskThread extends Thread {
	private FIFOFixedCachedTheadPool pool;
	protected int runId = 0;

	public FIFOFixedCachedTheadPool$TaskThread(FIFOFixedCachedTheadPool pool, int i) {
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
