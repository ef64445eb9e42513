package com.sohu.lib.net.request.pool;

import android.content.Context;
import android.os.Build;

import com.sohu.lib.common.task.manager.IQueueFull;
import com.sohu.lib.common.task.manager.LIFOBlockingQueue;
import com.sohu.lib.net.cache.CacheReturnData;
import com.sohu.lib.net.cache.DataCache;
import com.sohu.lib.net.error.ParseError;
import com.sohu.lib.net.error.VolleyError;
import com.sohu.lib.net.parse.ResultParser;
import com.sohu.lib.net.request.BasicNetwork;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.HttpClientFactory;
import com.sohu.lib.net.request.HttpClientStack;
import com.sohu.lib.net.request.HttpStack;
import com.sohu.lib.net.request.HurlStack;
import com.sohu.lib.net.request.ImageRequest;
import com.sohu.lib.net.request.Network;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.lib.net.util.HttpLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs requests on up to threadCount dispatcher threads that share one LIFOBlockingQueue built
 * with room for 40. Results are posted back through the UI Handler.
 */
public class DataRequestPool extends BaseRequestPool implements IQueueFull {
	protected static final int MAX_PREPARE_NUM = 40;
	/**
	 * Slot i holds the wrapper that dispatcher i is working on, or null. It is used to find
	 * in-flight duplicates.
	 */
	final RequestWrapper[] wrappers;
	private final int threadCount;
	protected final NetworkDispatcher[] mHttpThread;
	protected Network network;
	protected LIFOBlockingQueue mHttpPrepareQueue;

	public DataRequestPool(Context paramContext) {
		this(paramContext, 4);
	}

	public DataRequestPool(Context paramContext, int paramInt) {
		super(paramContext);
		this.threadCount = paramInt;
		// API 9 and up uses HurlStack. Older devices use the HttpClient-based stack.
		HttpStack localHttpStack = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new HurlStack()
				: new HttpClientStack(HttpClientFactory.getHttpClient(paramContext));
		this.network = new BasicNetwork(localHttpStack);
		this.wrappers = new RequestWrapper[paramInt];
		this.mHttpThread = new NetworkDispatcher[paramInt];
		this.mProcessState = new AtomicBoolean[paramInt];
		for (int i = 0; i < paramInt; i++)
			this.mProcessState[i] = new AtomicBoolean(false);
		// The oldest wrapper that overflows is handed to queueFullWhenOffer.
		this.mHttpPrepareQueue = new LIFOBlockingQueue(MAX_PREPARE_NUM, this);
	}

	/**
	 * Any decode exception, including null data, becomes ParseError, so an unreadable body counts
	 * as a failure rather than empty text.
	 */
	private static String decodeResponse(NetworkResponse paramNetworkResponse) throws ParseError {
		try {
			return new String(paramNetworkResponse.data, "UTF-8");
		} catch (Exception localException) {
			throw new ParseError();
		}
	}

	public void addTask(DataRequest paramRequest, DataResponseListener paramDataResponseListener,
			ResultParser paramResultParser, DataCache paramDataCache, boolean paramBoolean) {
		RequestWrapper localRequestWrapper = new RequestWrapper(paramRequest, paramDataResponseListener,
				paramResultParser, paramDataCache, paramBoolean);
		// If the queue rejects the wrapper, nothing is started and no callback is posted from
		// here.
		if (!this.mHttpPrepareQueue.offer(localRequestWrapper))
			return;
		// compareAndSet claims a free slot atomically, so two concurrent calls never start two
		// threads in one slot. When every slot is busy, running dispatchers take the wrapper from
		// the queue.
		for (int i = 0; i < this.threadCount; i++) {
			if (!this.mProcessState[i].compareAndSet(false, true)) {
				continue;
			}
			this.mHttpThread[i] = newDispitcher(i);
			setPriorityForThread(this.mHttpThread[i]);
			this.mHttpThread[i].start();
			return;
		}
	}

	/**
	 * The oldest waiting request, pushed out of a full queue, is reported as a network failure.
	 */
	public void queueFullWhenOffer(Object paramObject) {
		onErrorInUI((RequestWrapper) paramObject, ErrorType.ERROR_DEFAULT_NET_FAILED);
	}

	protected String getDefaultCacheDir() {
		return "data_cache";
	}

	/**
	 * Never returns null. Missing data or a decode error gives an empty string.
	 */
	protected String getResponseBody(DataRequest paramRequest, NetworkResponse paramNetworkResponse) {
		String str = "";
		try {
			if (paramNetworkResponse.data != null)
				str = new String(paramNetworkResponse.data, "UTF-8");
		} catch (Exception localException) {
			HttpLog.error(localException);
		}
		HttpLog.debug(paramRequest, "net response string is : " + str);
		return str;
	}

	/**
	 * The probe wrapper carries only the request, so whether it matches depends on
	 * RequestWrapper.equals.
	 */
	public boolean isRequestInProcessing(ImageRequest paramImageRequest) {
		RequestWrapper localRequestWrapper = new RequestWrapper(paramImageRequest, null, null, null, false);
		return (this.mHttpPrepareQueue.contains(localRequestWrapper)) || (isRequestInProcessing(localRequestWrapper));
	}

	protected boolean isRequestInProcessing(RequestWrapper paramRequestWrapper) {
		if (paramRequestWrapper != null)
			for (int i = 0; i < this.wrappers.length; i++) {
				RequestWrapper localRequestWrapper = this.wrappers[i];
				if ((localRequestWrapper == null) || (!localRequestWrapper.equals(paramRequestWrapper)))
					continue;
				return true;
			}
		return false;
	}

	protected NetworkDispatcher newDispitcher(int paramInt) {
		return new DataDispatcher(this, paramInt);
	}

	protected void onErrorInUI(RequestWrapper paramRequestWrapper, ErrorType paramErrorType) {
		runOnUiThread(new FailureNotifier(this, paramRequestWrapper, paramErrorType));
	}

	protected void onRecvCanceled(DataResponseListener paramDataResponseListener) {
		runOnUiThread(new CancelNotifier(this, paramDataResponseListener));
	}

	protected final void onSuccessInUI(RequestWrapper paramRequestWrapper, Object paramObject, boolean paramBoolean) {
		runOnUiThread(new SuccessNotifier(this, paramRequestWrapper, paramObject, paramBoolean));
	}

	/**
	 * A null parse result is returned as null. Only an exception becomes ParseError.
	 */
	protected Object parseResponse2Data(DataRequest paramRequest, ResultParser paramResultParser,
			NetworkResponse paramNetworkResponse) throws ParseError {
		try {
			return paramResultParser.parse(paramNetworkResponse,
					getResponseBody(paramRequest, paramNetworkResponse));
		} catch (Exception localException) {
			HttpLog.debug(paramRequest, "exception occured when parsing data");
			HttpLog.error(localException);
		}
		throw new ParseError();
	}

	protected void setPriorityForThread(Thread paramThread) {
		// 4 is one below Thread.NORM_PRIORITY (5).
		paramThread.setPriority(4);
	}

	/**
	 * Blocks the calling thread. Returns the body text, or null when canceled or on VolleyError.
	 * Cancellation is checked before the cache, before the network and after it.
	 */
	public String startSyncRequest(DataRequest paramRequest, DataCache paramDataCache) {
		try {
			HttpLog.debug(paramRequest, "startSyncRequest : ");
			HttpLog.debug(paramRequest, "sync Request starts!!!--->" + paramRequest.getUrlWithQueryString());
			if (isRequestCanceled(paramRequest))
				return null;
			HttpLog.debug("sync get from cache begin");
			CacheReturnData localCacheReturnData;
			if (paramDataCache != null) {
				localCacheReturnData = paramDataCache.loadLocalData(paramRequest);
				// Only raw NetworkResponse entries are usable here. Already-parsed cache entries
				// fall through to the network.
				if ((localCacheReturnData != null) && (localCacheReturnData.isSuccess()) && (localCacheReturnData.getData() != null)
						&& (localCacheReturnData.isOriginalData())
						&& ((localCacheReturnData.getData() instanceof NetworkResponse))) {
					String str1 = decodeResponse((NetworkResponse) localCacheReturnData.getData());
					HttpLog.debug("sync get from cache success");
					return str1;
				}
			}
			HttpLog.debug("sync get from cache fail");
			if (isRequestCanceled(paramRequest))
				return null;
			HttpLog.debug("sync get from net");
			NetworkResponse localNetworkResponse = this.network.performRequest(paramRequest, this.context);
			if (isRequestCanceled(paramRequest))
				return null;
			HttpLog.debug("sync get from net success");
			String str2 = decodeResponse(localNetworkResponse);
			if (paramDataCache != null)
				paramDataCache.saveData(paramRequest, localNetworkResponse);
			return str2;
		} catch (VolleyError localVolleyError) {
			// A canceled request returns null without logging the error.
			if (isRequestCanceled(paramRequest))
				return null;
			HttpLog.debug("Request Failed!!!, could not open response entity!!!");
			HttpLog.error(localVolleyError);
		}
		return null;
	}

	/**
	 * Worker bound to one slot (runId). It loops on the shared queue and exits after 20 seconds with
	 * no work, freeing the slot.
	 */
	public abstract static class NetworkDispatcher extends Thread {
		private DataRequestPool pool;
		protected int runId = 0;

		public NetworkDispatcher(DataRequestPool poolParam, int paramInt) {
			pool = poolParam;
			this.runId = paramInt;
		}

		protected abstract void onCacheData(RequestWrapper paramRequestWrapper, NetworkResponse paramNetworkResponse);

		protected abstract boolean onReadCache(RequestWrapper paramRequestWrapper);

		public void run() {
			RequestWrapper localRequestWrapper1 = null;
			while (true) {
				try {
					while (true) {
						localRequestWrapper1 = (RequestWrapper) pool.mHttpPrepareQueue.poll(20L, TimeUnit.SECONDS);
						// The slot is written even with null, so an idle dispatcher stops reporting
						// its last request as in process.
						pool.wrappers[this.runId] = localRequestWrapper1;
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

	/**
	 * Dispatcher for plain data requests. A cache hit is posted as success with the cached flag true.
	 */
	public static class DataDispatcher extends NetworkDispatcher {
		private DataRequestPool pool;

		public DataDispatcher(DataRequestPool poolParam, int paramInt) {
			super(poolParam, paramInt);
			pool = poolParam;
		}

		protected void onCacheData(RequestWrapper paramRequestWrapper, NetworkResponse paramNetworkResponse) {
			DataRequest localDataRequest = paramRequestWrapper.getRequest();
			// run() calls this only when getCacheListener() returned non-null.
			paramRequestWrapper.getCacheListener().saveData(localDataRequest, paramNetworkResponse);
		}

		/**
		 * Returns true only once a success has been posted, and false sends run() on to the network.
		 * Raw cached responses are parsed first, and a parse error or a null result counts as a miss.
		 */
		protected boolean onReadCache(RequestWrapper paramRequestWrapper) {
			DataRequest localDataRequest = paramRequestWrapper.getRequest();
			CacheReturnData localCacheReturnData = paramRequestWrapper.getCacheListener().loadLocalData(localDataRequest);
			ResultParser localResultParser = paramRequestWrapper.getParser();
			if ((localCacheReturnData != null) && (localCacheReturnData.isSuccess()) && (localCacheReturnData.getData() != null)) {
				if (localCacheReturnData.isOriginalData()) {
					HttpLog.debug(localDataRequest, "original data");
					if ((localCacheReturnData.getData() instanceof NetworkResponse)) {
						Object localObject;
						try {
							localObject = this.pool.parseResponse2Data(localDataRequest, localResultParser,
									(NetworkResponse) localCacheReturnData.getData());
						} catch (ParseError localParseError) {
							return false;
						}
						if (localObject != null) {
							this.pool.onSuccessInUI(paramRequestWrapper, localObject, true);
							return true;
						}
						HttpLog.debug(localDataRequest, " data from cache parse error, getting from net");
					}
				} else {
					HttpLog.debug(localDataRequest, "parsed data, invoke onRecvSuccess");
					this.pool.onSuccessInUI(paramRequestWrapper, localCacheReturnData.getData(), true);
					return true;
				}
			}
			return false;
		}
	}
}
