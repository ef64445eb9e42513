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
	protected final DataRequestPool$NetworkDispatcher[] mHttpThread;
	protected Network network;
	protected LIFOBlockingQueue mHttpPrepareQueue;

	public DataRequestPool(Context paramContext) {
		this(paramContext, 4);
	}

	public DataRequestPool(Context paramContext, int paramInt) {
		super(paramContext);
		this.threadCount = paramInt;
		// API 9 and up uses HurlStack. Older devices use the HttpClient-based stack.
		HttpStack localHttpStack = Build.VERSION.SDK_INT >= 9 ? new HurlStack()
				: new HttpClientStack(HttpClientFactory.getHttpClient(paramContext));
		this.network = new BasicNetwork(localHttpStack);
		this.wrappers = new RequestWrapper[paramInt];
		this.mHttpThread = new DataRequestPool$NetworkDispatcher[paramInt];
		this.mProcessState = new AtomicBoolean[paramInt];
		for (int i = 0; i < paramInt; i++)
			this.mProcessState[i] = new AtomicBoolean(false);
		// 40 equals MAX_PREPARE_NUM, so change both together. The oldest wrapper that overflows is
		// handed to queueFullWhenOffer.
		this.mHttpPrepareQueue = new LIFOBlockingQueue(40, this);
	}

	/**
	 * Any decode exception, including null data, becomes ParseError, so an unreadable body counts
	 * as a failure rather than empty text.
	 */
	private static String decodeResponse(NetworkResponse paramNetworkResponse) throws ParseError {
		try {
			String str = new String(paramNetworkResponse.data, "UTF-8");
			return str;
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

	protected DataRequestPool$NetworkDispatcher newDispitcher(int paramInt) {
		return new DataRequestPool$DataDispatcher(this, paramInt);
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
			Object localObject = paramResultParser.parse(paramNetworkResponse,
					getResponseBody(paramRequest, paramNetworkResponse));
			return localObject;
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
}
