/*
 * Subclasses supply abort; onFinished takes the task out of RunningAsyncTaskContainer.
 */
package com.sohu.lib.common.task.manager;

public abstract class AsyncTaskRunning {
	protected void onFinished() {
		RunningAsyncTaskContainer.removeTask(this);
	}

	public abstract boolean abort();
}
