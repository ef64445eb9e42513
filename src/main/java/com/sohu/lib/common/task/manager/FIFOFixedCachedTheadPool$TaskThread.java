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
	 * in that slot.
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
				break;
			}
			run.run();
		}
	}
}
