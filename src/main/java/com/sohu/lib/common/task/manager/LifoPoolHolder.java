/*
 * Holds the single shared LIFO pool, built with default settings when this class is first used.
 */
package com.sohu.lib.common.task.manager;

final class LifoPoolHolder {
	static final LIFOFixedCachedTheadPool pool = new LIFOFixedCachedTheadPool();
}
