/*
 * Runs data requests on a fixed set of worker threads that share one prepare queue bounded by
 * MAX_PREPARE_NUM (40). addTask queues a wrapper and, if a worker slot is idle, claims its busy
 * flag and starts a dispatcher there. Each dispatcher polls the queue and tries the cache first;
 * on a miss it fetches over the network, parses, caches, and posts success, failure or
 * cancellation to the UI thread through the notifier runnables. A dispatcher exits after 20 idle
 * seconds and frees its slot. startSyncRequest follows the same cache-then-network path on the
 * calling thread and returns the raw body as UTF-8 text.
 */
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

public class DataRequestPool extends BaseRequestPool implements IQueueFull {
	protected static final int MAX_PREPARE_NUM = 40;
	/**
	 * Slot i holds the wrapper that dispatcher i is processing, or null while it waits;
	 * isRequestInProcessing scans these slots.
	 */
	final RequestWrapper[] wrappers;
	private final int threadCount;
	protected final NetworkDispatcher[] mHttpThread;
	protected Network network;
	protected LIFOBlockingQueue mHttpPrepareQueue;

	public DataRequestPool(Context context) {
		this(context, 4);
	}

	public DataRequestPool(Context context, int threadCount) {
		super(context);
		this.threadCount = threadCount;
		// HurlStack is used from API 9 (Gingerbread) on; older devices fall back to the
		// HttpClient-based stack.
		HttpStack stack = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new HurlStack()
				: new HttpClientStack(HttpClientFactory.getHttpClient(context));
		this.network = new BasicNetwork(stack);
		this.wrappers = new RequestWrapper[threadCount];
		this.mHttpThread = new NetworkDispatcher[threadCount];
		this.mProcessState = new AtomicBoolean[threadCount];
		// All slots start idle, so the first addTask claims slot 0.
		for (int i = 0; i < threadCount; i++)
			this.mProcessState[i] = new AtomicBoolean(false);
		// The oldest wrapper that overflows is handed to queueFullWhenOffer.
		this.mHttpPrepareQueue = new LIFOBlockingQueue(MAX_PREPARE_NUM, this);
	}

	/**
	 * Converts the raw bytes to a UTF-8 string. Any failure, including null data, becomes a
	 * ParseError.
	 */
	private static String decodeResponse(NetworkResponse response) throws ParseError {
		try {
			return new String(response.data, "UTF-8");
		} catch (Exception e) {
			throw new ParseError();
		}
	}

	public void addTask(DataRequest request, DataResponseListener listener,
			ResultParser parser, DataCache cache, boolean cacheOnly) {
		RequestWrapper wrapper = new RequestWrapper(request, listener,
				parser, cache, cacheOnly);
		if (!this.mHttpPrepareQueue.offer(wrapper))
			return;
		// Claims the first idle slot with compareAndSet, so two callers cannot start two threads
		// in the same slot. If every slot is busy, the wrapper waits in the queue for a running
		// dispatcher to poll it. Example: with 4 slots where slots 0 and 1 are busy, slot 2 is
		// claimed and its dispatcher is started.
		for (int i = 0; i < this.threadCount; i++) {
			if (!this.mProcessState[i].compareAndSet(false, true)) {
				continue;
			}
			// A new thread is built each time because a finished Thread cannot be restarted.
			this.mHttpThread[i] = newDispitcher(i);
			setPriorityForThread(this.mHttpThread[i]);
			this.mHttpThread[i].start();
			return;
		}
	}

	/**
	 * The oldest waiting request, pushed out of a full queue, is reported as a network failure.
	 */
	public void queueFullWhenOffer(Object overflow) {
		onErrorInUI((RequestWrapper) overflow, ErrorType.ERROR_DEFAULT_NET_FAILED);
	}

	protected String getDefaultCacheDir() {
		return "data_cache";
	}

	/**
	 * Returns an empty string when data is null or decoding fails, and logs the body in both
	 * cases. ImageRequestPool overrides this and skips decoding.
	 */
	protected String getResponseBody(DataRequest request, NetworkResponse response) {
		String body = "";
		try {
			if (response.data != null)
				body = new String(response.data, "UTF-8");
		} catch (Exception e) {
			HttpLog.error(e);
		}
		HttpLog.debug(request, "net response string is : " + body);
		return body;
	}

	/**
	 * Builds a probe wrapper around the request and checks both the queue and the in-flight slots.
	 * Because the probe is a new object, a match depends on how RequestWrapper defines equals.
	 */
	public boolean isRequestInProcessing(ImageRequest request) {
		RequestWrapper wrapper = new RequestWrapper(request, null, null, null, false);
		return (this.mHttpPrepareQueue.contains(wrapper)) || (isRequestInProcessing(wrapper));
	}

	protected boolean isRequestInProcessing(RequestWrapper wrapper) {
		if (wrapper != null)
			for (int i = 0; i < this.wrappers.length; i++) {
				RequestWrapper inProcess = this.wrappers[i];
				if ((inProcess == null) || (!inProcess.equals(wrapper)))
					continue;
				return true;
			}
		return false;
	}

	/**
	 * Hook that lets ImageRequestPool return ImageDispatcher, so addTask starts the right kind of
	 * worker.
	 */
	protected NetworkDispatcher newDispitcher(int runId) {
		return new DataDispatcher(this, runId);
	}

	/**
	 * Each notifier checks cancellation again on the UI thread, so a request cancelled after
	 * posting gets onCancelled instead.
	 */
	protected void onErrorInUI(RequestWrapper wrapper, ErrorType errorType) {
		runOnUiThread(new FailureNotifier(this, wrapper, errorType));
	}

	protected void onRecvCanceled(DataResponseListener listener) {
		runOnUiThread(new CancelNotifier(this, listener));
	}

	protected final void onSuccessInUI(RequestWrapper wrapper, Object data, boolean isCached) {
		runOnUiThread(new SuccessNotifier(this, wrapper, data, isCached));
	}

	/**
	 * Any exception from the parser is logged and turned into a ParseError. If the parser returns
	 * null, that null is passed through, and the dispatcher treats it as a network failure.
	 */
	protected Object parseResponse2Data(DataRequest request, ResultParser parser,
			NetworkResponse response) throws ParseError {
		try {
			return parser.parse(response,
					getResponseBody(request, response));
		} catch (Exception e) {
			HttpLog.debug(request, "exception occured when parsing data");
			HttpLog.error(e);
		}
		throw new ParseError();
	}

	/**
	 * Priority 4 is just below Thread.NORM_PRIORITY (5); ImageRequestPool uses 3.
	 */
	protected void setPriorityForThread(Thread thread) {
		thread.setPriority(4);
	}

	/**
	 * Returns the response body, or null on cancellation or on any VolleyError. Cancellation is
	 * checked before the cache, before the network and after the network, so a cancelled call
	 * returns null even if data arrived.
	 */
	public String startSyncRequest(DataRequest request, DataCache cache) {
		try {
			HttpLog.debug(request, "startSyncRequest : ");
			HttpLog.debug(request, "sync Request starts!!!--->" + request.getUrlWithQueryString());
			if (isRequestCanceled(request))
				return null;
			HttpLog.debug("sync get from cache begin");
			CacheReturnData cached;
			if (cache != null) {
				cached = cache.loadLocalData(request);
				// Only successful cache entries that hold a raw NetworkResponse are accepted,
				// because only raw bytes can be decoded to a body string. Parsed objects fall
				// through to the network.
				if ((cached != null) && (cached.isSuccess()) && (cached.getData() != null)
						&& (cached.isOriginalData())
						&& ((cached.getData() instanceof NetworkResponse))) {
					String body = decodeResponse((NetworkResponse) cached.getData());
					HttpLog.debug("sync get from cache success");
					return body;
				}
			}
			HttpLog.debug("sync get from cache fail");
			if (isRequestCanceled(request))
				return null;
			HttpLog.debug("sync get from net");
			NetworkResponse response = this.network.performRequest(request, this.context);
			if (isRequestCanceled(request))
				return null;
			HttpLog.debug("sync get from net success");
			String body = decodeResponse(response);
			// The response is saved only after decoding succeeds, so a decode failure leaves the
			// cache untouched.
			if (cache != null)
				cache.saveData(request, response);
			return body;
		} catch (VolleyError e) {
			if (isRequestCanceled(request))
				return null;
			HttpLog.debug("Request Failed!!!, could not open response entity!!!");
			HttpLog.error(e);
		}
		return null;
	}

	/**
	 * Worker thread bound to slot runId. Subclasses decide how a request's cache is read and
	 * written.
	 */
	public abstract static class NetworkDispatcher extends Thread {
		private DataRequestPool pool;
		protected int runId = 0;

		public NetworkDispatcher(DataRequestPool pool, int runId) {
			this.pool = pool;
			this.runId = runId;
		}

		protected abstract void onCacheData(RequestWrapper wrapper, NetworkResponse response);

		protected abstract boolean onReadCache(RequestWrapper wrapper);

		public void run() {
			RequestWrapper wrapper = null;
			while (true) {
				try {
					while (true) {
						// Blocks for up to 20 seconds. A null result means the queue stayed empty,
						// and it ends the inner loop.
						wrapper = (RequestWrapper) pool.mHttpPrepareQueue.poll(20L, TimeUnit.SECONDS);
						// The slot is written before the null check, so an idle worker clears its
						// slot.
						pool.wrappers[this.runId] = wrapper;
						if (wrapper == null) {
							break;
						}
						DataRequest request = wrapper.getRequest();
						// A wrapper with no request, listener or parser is dropped without any
						// callback.
						if (request == null) {
							continue;
						}
						HttpLog.debug(request, "async Request starts!!!--->" + request.getUrlWithQueryString());
						DataResponseListener listener = wrapper.getResponseListener();
						if (listener == null) {
							continue;
						}
						ResultParser parser = wrapper.getParser();
						if (parser == null) {
							continue;
						}
						// Cancellation is checked before the cache and again after a cache miss,
						// so a request cancelled in the meantime never reaches the network.
						if (request.isCanceled()) {
							HttpLog.debug(request, "request " + request + " canceled");
							pool.onRecvCanceled(listener);
							continue;
						}
						HttpLog.debug(request, "get data from cache");
						DataCache cache = wrapper.getCacheListener();
						// When onReadCache returns true it has already posted success. A
						// cache-only request that misses fails with ERROR_CACHE_ONLY_NO_DATA
						// instead of using the network.
						if ((cache != null) && (onReadCache(wrapper))) {
							continue;
						} else if (wrapper.isCacheOnly()) {
							pool.onErrorInUI(wrapper, ErrorType.ERROR_CACHE_ONLY_NO_DATA);
							continue;
						} else if (request.isCanceled()) {
							HttpLog.debug(request, "request " + request + " canceled");
							pool.onRecvCanceled(listener);
							continue;
						}
						HttpLog.debug(request, "cache did not hit, get data from net");
						NetworkResponse response = pool.network.performRequest(request, pool.context);
						HttpLog.debug(request, "get " + response + "from net , begin to parse it");
						Object data = pool.parseResponse2Data(request, parser, response);
						if (data == null) {
							HttpLog.debug("parsed Data is null");
							pool.onErrorInUI(wrapper, ErrorType.ERROR_DEFAULT_NET_FAILED);
							continue;
						}
						HttpLog.debug(request, "get " + data + " after parse, save to cache");
						// Stores the parsed object on the response so onCacheData can reach it;
						// ImageDispatcher reads it as the Bitmap for its memory cache.
						response.setParsedData(data);
						if (cache != null) {
							onCacheData(wrapper, response);
						}
						HttpLog.debug(request, "refresh ui success");
						pool.onSuccessInUI(wrapper, data, false);
						continue;
					}
				} catch (VolleyError e) {
					HttpLog.error(e);
					pool.onErrorInUI(wrapper, ErrorType.ERROR_DEFAULT_NET_FAILED);
					continue;
				} catch (Exception e) {
					HttpLog.error(e);
					pool.onErrorInUI(wrapper, ErrorType.ERROR_DEFAULT_NET_FAILED);
					continue;
				}
				// Reached only after an idle timeout. Clearing the slot lets addTask start a fresh
				// dispatcher here; a wrapper offered while the slot still read busy is taken back.
				pool.resetProcessState(this.runId);
				// If addTask re-claimed the slot in between, compareAndSet fails and this thread
				// exits, leaving the queue to the new dispatcher.
				if (pool.mHttpPrepareQueue.size() > 0 && pool.mProcessState[this.runId].compareAndSet(false, true)) {
					continue;
				}
				return;
			}
		}
	}

	/**
	 * Worker for plain data. It saves the raw response through the wrapper's DataCache. On read it
	 * accepts a parsed object directly, or parses a raw response again.
	 */
	public static class DataDispatcher extends NetworkDispatcher {
		private DataRequestPool pool;

		public DataDispatcher(DataRequestPool pool, int runId) {
			super(pool, runId);
			this.pool = pool;
		}

		protected void onCacheData(RequestWrapper wrapper, NetworkResponse response) {
			DataRequest request = wrapper.getRequest();
			wrapper.getCacheListener().saveData(request, response);
		}

		/**
		 * Returns true only after posting success with isCached true. A raw entry that fails to
		 * parse or parses to null returns false, so the caller goes to the network.
		 */
		protected boolean onReadCache(RequestWrapper wrapper) {
			DataRequest request = wrapper.getRequest();
			CacheReturnData cached = wrapper.getCacheListener().loadLocalData(request);
			ResultParser parser = wrapper.getParser();
			if ((cached != null) && (cached.isSuccess()) && (cached.getData() != null)) {
				if (cached.isOriginalData()) {
					HttpLog.debug(request, "original data");
					if ((cached.getData() instanceof NetworkResponse)) {
						Object data;
						try {
							data = this.pool.parseResponse2Data(request, parser,
									(NetworkResponse) cached.getData());
						} catch (ParseError e) {
							return false;
						}
						if (data != null) {
							this.pool.onSuccessInUI(wrapper, data, true);
							return true;
						}
						HttpLog.debug(request, " data from cache parse error, getting from net");
					}
				} else {
					HttpLog.debug(request, "parsed data, invoke onRecvSuccess");
					this.pool.onSuccessInUI(wrapper, cached.getData(), true);
					return true;
				}
			}
			return false;
		}
	}
}
