/*
 * Hands out the two shared pools; each holder class builds its pool on first access, through class
 * initialization.
 */
package com.sohu.lib.common.task.manager;

public class TheadPoolFactory {
	public static FIFOFixedCachedTheadPool getFIFOFixedCachedTheadPool() {
		return FifoPoolHolder.pool;
	}

	public static LIFOFixedCachedTheadPool getLIFOFixedCachedTheadPool() {
		return LifoPoolHolder.pool;
	}
}
