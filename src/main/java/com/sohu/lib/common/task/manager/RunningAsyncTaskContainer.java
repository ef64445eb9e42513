/*
 * Tracks running tasks per context in a fixed pool of ten reusable slots, so all of a context's
 * tasks can be aborted together. A WeakHashMap maps each context to its slot, and the slot refers
 * to the context only weakly. addContextTask reuses the context's slot or claims a free one, and
 * AsyncTaskRunning.onFinished calls removeTask.
 */
package com.sohu.lib.common.task.manager;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public final class RunningAsyncTaskContainer {
	public static final String FILE_LOG_NAME = "AsyncTaskLog.txt";

	/**
	 * Locked for every slot assignment; when a slot's task set is also locked, this lock is taken
	 * first.
	 */
	private static final WeakHashMap contextTasks = new WeakHashMap();
	/**
	 * Filled with ten slots and never grown, so at most ten contexts hold slots at once.
	 */
	private static final ArrayList slotPool = new ArrayList(10);
	static {
		for (int i = 0; i < 10; i++) {
			TaskSlot tasklot = new TaskSlot();
			tasklot.context = null;
			tasklot.tasks = new HashSet();
			slotPool.add(tasklot);
		}
	}

	public static final boolean addContextTask(Context context,
			AsyncTaskRunning task) {
		boolean succ = false;
		if (null != context && null != task) {
			Set tasks = null;
			TaskSlot sl = null;
			synchronized (contextTasks) {
				boolean newSlot = true;
				if (contextTasks.containsKey(context)) {
					newSlot = false;
					sl = (TaskSlot) contextTasks.get(context);
					tasks = sl.tasks;
				} else {
					// take the first slot whose context is gone
					for (Iterator it = slotPool.iterator(); it.hasNext();) {
						TaskSlot candidate = (TaskSlot) it.next();
						if (null == candidate.context
								|| null == candidate.context.get()) {
							sl = candidate;
							break;
						}
					}
				}
				if (newSlot) {
					// When all ten slots belong to live contexts, sl stays null, no task is added
					// and false is returned.
					if (null != sl) {
						sl.context = new WeakReference(context);
						// Tasks left in a reclaimed slot belong to a context that has been
						// collected; they are aborted before the slot changes owner.
						if (!sl.tasks.isEmpty()) {
							synchronized (sl.tasks) {
								for (Iterator it = sl.tasks.iterator(); it
										.hasNext();) {
									((AsyncTaskRunning) it.next()).abort();
								}
								sl.tasks.clear();
							}
						}
						tasks = sl.tasks;
						contextTasks.put(context, sl);
					}
				}
			}

			if (null != tasks) {
				synchronized (tasks) {
					// A task already present is not added again, so adding a duplicate returns
					// false.
					if (!tasks.contains(task)) {
						succ = tasks.add(task);
					}
				}
			}
		}
		return succ;
	}

	/**
	 * Aborts and clears every task of the context, nulls the slot's context, which marks the
	 * slot free, and forgets the context's slot. Returns false when the context has no slot.
	 */
	public static final boolean removeAllContextTask(Context context) {
		boolean succ = false;
		if (null != context) {
			// contextTasks is taken before the slot's tasks, in the order addContextTask takes them
			synchronized (contextTasks) {
				TaskSlot sl = (TaskSlot) contextTasks.get(context);
				if (null != sl) {
					synchronized (sl.tasks) {
						sl.context = null;
						for (Iterator it = sl.tasks.iterator(); it.hasNext();) {
							((AsyncTaskRunning) it.next()).abort();
						}
						sl.tasks.clear();
						contextTasks.remove(context);
						succ = true;
					}
				}
			}
		}
		return succ;
	}

	/**
	 * Removes the task from the first slot whose set contains it; returns false for null or for a
	 * task in no slot.
	 */
	public static final boolean removeTask(AsyncTaskRunning task) {
		boolean succ = false;
		if (null != task) {
			for (Iterator it = slotPool.iterator(); it.hasNext();) {
				TaskSlot tasklot = (TaskSlot) it.next();
				if (null == tasklot) {
					break;
				}
				if (tasklot.tasks.contains(task)) {
					synchronized (tasklot.tasks) {
						succ = tasklot.tasks.remove(task);
					}
					break;
				}
			}
		}
		return succ;
	}
}
