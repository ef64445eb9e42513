/*
 * Holds the single shared FIFO pool, built with default settings when this class is first used.
 */
package com.sohu.lib.common.task.manager;

final class FifoPoolHolder {
	static final FIFOFixedCachedTheadPool pool = new FIFOFixedCachedTheadPool();
}
