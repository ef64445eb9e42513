/*
 * Called under the queue lock: the FIFO queue passes the rejected task, the LIFO queue the evicted
 * one.
 */
package com.sohu.lib.common.task.manager;

public interface IQueueFull {
	public void queueFullWhenOffer(Object task);
}
