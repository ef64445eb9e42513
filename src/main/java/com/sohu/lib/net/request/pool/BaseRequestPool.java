/*
 * Shared base for the request pools. It holds the Context, a per-worker array of AtomicBoolean
 * busy flags, and a static main-Looper Handler through which runOnUiThread posts callbacks.
 * isRequestCanceled checks and logs cancellation. resetProcessState clears one worker's flag so
 * that slot can be claimed again.
 */
package com.sohu.lib.net.request.pool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.util.HttpLog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseRequestPool {
	public static Handler mHandler;
	protected Context context;
	/**
	 * Subclasses must allocate and fill this before resetProcessState runs.
	 */
	protected AtomicBoolean[] mProcessState;

	static {
		// Bound to the main Looper, so runOnUiThread reaches the UI whichever thread loads this class.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public BaseRequestPool(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	protected abstract String getDefaultCacheDir();

	protected boolean isRequestCanceled(DataRequest request) {
		if (request.isCanceled()) {
			HttpLog.debug(request, "request " + request + " canceled");
			return true;
		}
		return false;
	}

	protected void resetProcessState(int index) {
		this.mProcessState[index].set(false);
	}

	public final void runOnUiThread(Runnable runnable) {
		mHandler.post(runnable);
	}
}
