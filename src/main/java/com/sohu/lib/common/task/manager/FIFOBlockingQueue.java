/*
 * Bounded first-in-first-out queue guarded by one ReentrantLock: offer appends at the tail and
 * both polls remove from the head. When the queue is full, offer rejects the new item, reports it
 * to the optional IQueueFull listener and returns false. The timed poll waits on notEmpty, which
 * each successful offer signals. peek and iterator throw, so AbstractQueue methods built on them
 * throw too.
 */
package com.sohu.lib.common.task.manager;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class FIFOBlockingQueue extends AbstractQueue {

	public FIFOBlockingQueue(int capacity) {
		this(capacity, null);
	}

	public FIFOBlockingQueue(int capacity, IQueueFull queueFullListener) {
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
			// With a capacity of zero or less, every offer is rejected; the listener runs while
			// the lock is held.
			if (items.size() >= capacity) {
				if (queueFullListener != null) {
					queueFullListener.queueFullWhenOffer(t);
				}
				return false;
			}
			items.add(t);
			notEmpty.signal();
		} finally {
			lock.unlock();
		}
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
				// awaitNanos returns the time still left, so an early wakeup loops back with a
				// shorter wait, and at zero or below the poll gives up with null.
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
