/*
 * Reusable pairing of a weakly held context with the set of tasks registered for it.
 */
package com.sohu.lib.common.task.manager;

import java.lang.ref.WeakReference;
import java.util.Set;

final class TaskSlot {
	public WeakReference context;
	public Set tasks;
}
