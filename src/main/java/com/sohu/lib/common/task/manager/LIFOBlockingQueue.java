/*
 * Bounded last-in-first-out queue guarded by one ReentrantLock: offer pushes at the head and both
 * polls take from the head, so the newest item comes out first. When the queue is full, offer
 * evicts the oldest item at the tail and hands it to the optional IQueueFull listener. The timed
 * poll waits on notEmpty, which each offer signals. peek and iterator throw.
 */
package com.sohu.lib.common.task.manager;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class LIFOBlockingQueue extends AbstractQueue {

	public LIFOBlockingQueue(int capacity) {
		this(capacity, null);
	}

	public LIFOBlockingQueue(int capacity, IQueueFull queueFullListener) {
		super();
		this.capacity = capacity;
		this.queueFullListener = queueFullListener;
		this.lock = new ReentrantLock();
		notEmpty = lock.newCondition();
	}

	private final List items = new LinkedList();
	private IQueueFull queueFullListener;
	private final int capacity;
	private final ReentrantLock lock;
	private final Condition notEmpty;

	public boolean contains(Object t) {
		lock.lock();
		try {
			return !items.isEmpty() && items.contains(t);
		} finally {
			lock.unlock();
		}
	}

	public Iterator iterator() {
		throw new UnsupportedOperationException();
	}

	public boolean offer(Object t) {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			if (items.size() >= capacity) {
				// For example, capacity 3 holding [C,B,A] and offered D drops A and leaves
				// [D,C,B].
				int deleteIndex = items.size() - 1;
				Object overflow = items.remove(deleteIndex);
				if (queueFullListener != null) {
					queueFullListener.queueFullWhenOffer(overflow);
				}
			}
			items.add(0, t);
			notEmpty.signal();
		} finally {
			lock.unlock();
		}
		// Always true: a full queue makes room by evicting instead of rejecting.
		return true;
	}

	public Object peek() {
		throw new UnsupportedOperationException();
	}

	public Object poll() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return (items.isEmpty() ? null : items.remove(0));
		} finally {
			lock.unlock();
		}
	}

	public Object poll(long timeout, TimeUnit unit)
			throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			while (items.isEmpty()) {
				if (nanos <= 0) {
					return null;
				}
				nanos = notEmpty.awaitNanos(nanos);
			}

			return items.remove(0);
		} finally {
			lock.unlock();
		}
	}

	public int size() {
		lock.lock();
		try {
			return items.size();
		} finally {
			lock.unlock();
		}
	}
}
