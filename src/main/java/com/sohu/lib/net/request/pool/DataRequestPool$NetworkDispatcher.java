package com.sohu.lib.net.request.pool;

import com.sohu.lib.net.cache.DataCache;
import com.sohu.lib.net.error.VolleyError;
import com.sohu.lib.net.parse.ResultParser;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.lib.net.util.HttpLog;

import java.util.concurrent.TimeUnit;

/**
 * Worker bound to one slot (runId). It loops on the shared queue and exits after 20 seconds with
 * no work, freeing the slot.
 */
public abstract class DataRequestPool$NetworkDispatcher extends Thread {
	private DataRequestPool pool;
	protected int runId = 0;

	public DataRequestPool$NetworkDispatcher(DataRequestPool poolParam, int paramInt) {
		pool = poolParam;
		this.runId = paramInt;
	}

	protected abstract void onCacheData(RequestWrapper paramRequestWrapper, NetworkResponse paramNetworkResponse);

	protected abstract boolean onReadCache(RequestWrapper paramRequestWrapper);

	public void run() {
		RequestWrapper localRequestWrapper1 = null;
		RequestWrapper localRequestWrapper3;
		while (true) {
			try {
				while (true) {
					localRequestWrapper3 = (RequestWrapper) pool.mHttpPrepareQueue.poll(20L, TimeUnit.SECONDS);
					localRequestWrapper1 = localRequestWrapper3;
					// The slot is written even with null, so an idle dispatcher stops reporting
					// its last request as in process.
					pool.wrappers[this.runId] = localRequestWrapper3;
					if (localRequestWrapper1 == null) {
						break;
					}
					DataRequest localDataRequest = localRequestWrapper1.getRequest();
					// Wrappers missing a request, listener or parser are dropped with no callback.
					if (localDataRequest == null) {
						continue;
					}
					HttpLog.debug(localDataRequest, "async Request starts!!!--->" + localDataRequest.getUrlWithQueryString());
					DataResponseListener localDataResponseListener = localRequestWrapper1.getResponseListener();
					if (localDataResponseListener == null) {
						continue;
					}
					ResultParser localResultParser = localRequestWrapper1.getParser();
					if (localResultParser == null) {
						continue;
					}
					if (localDataRequest.isCanceled()) {
						HttpLog.debug(localDataRequest, "request " + localDataRequest + " canceled");
						pool.onRecvCanceled(localDataResponseListener);
						continue;
					}
					HttpLog.debug(localDataRequest, "get data from cache");
					DataCache localDataCache = localRequestWrapper1.getCacheListener();
					// A cache hit ends the request here. A cache-only miss posts an error without
					// touching the network.
					if ((localDataCache != null) && (onReadCache(localRequestWrapper1))) {
						continue;
					} else if (localRequestWrapper1.isCacheOnly()) {
						pool.onErrorInUI(localRequestWrapper1, ErrorType.ERROR_CACHE_ONLY_NO_DATA);
						continue;
					} else if (localDataRequest.isCanceled()) {
						HttpLog.debug(localDataRequest, "request " + localDataRequest + " canceled");
						pool.onRecvCanceled(localDataResponseListener);
						continue;
					}
					HttpLog.debug(localDataRequest, "cache did not hit, get data from net");
					NetworkResponse localNetworkResponse = pool.network.performRequest(localDataRequest, pool.context);
					HttpLog.debug(localDataRequest, "get " + localNetworkResponse + "from net , begin to parse it");
					Object localObject2 = pool.parseResponse2Data(localDataRequest, localResultParser, localNetworkResponse);
					// A null parse result is posted as a network failure and is not cached.
					if (localObject2 == null) {
						HttpLog.debug("parsed Data is null");
						pool.onErrorInUI(localRequestWrapper1, ErrorType.ERROR_DEFAULT_NET_FAILED);
						continue;
					}
					HttpLog.debug(localDataRequest, "get " + localObject2 + " after parse, save to cache");
					// Parsed data is attached before caching so onCacheData can store it with the
					// raw response. ImageDispatcher reads it back as the bitmap.
					localNetworkResponse.setParsedData(localObject2);
					if (localDataCache != null) {
						onCacheData(localRequestWrapper1, localNetworkResponse);
					}
					HttpLog.debug(localDataRequest, "refresh ui success");
					pool.onSuccessInUI(localRequestWrapper1, localObject2, false);
					continue;
				}
			} catch (VolleyError localVolleyError) {
				// Exceptions end only the current request. The loop goes on and reports the
				// failure against the wrapper last taken from the queue.
				HttpLog.error(localVolleyError);
				pool.onErrorInUI(localRequestWrapper1, ErrorType.ERROR_DEFAULT_NET_FAILED);
				continue;
			} catch (Exception localException) {
				HttpLog.error(localException);
				pool.onErrorInUI(localRequestWrapper1, ErrorType.ERROR_DEFAULT_NET_FAILED);
				continue;
			}
			// Reached only after an idle timeout. Clearing the slot lets addTask start a fresh
			// dispatcher here; a wrapper offered while the slot still read busy is taken back.
			pool.resetProcessState(this.runId);
			if (pool.mHttpPrepareQueue.size() > 0 && pool.mProcessState[this.runId].compareAndSet(false, true)) {
				continue;
			}
			return;
		}
	}
}
