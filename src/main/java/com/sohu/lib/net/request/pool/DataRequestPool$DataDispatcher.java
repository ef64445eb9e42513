package com.sohu.lib.net.request.pool;

import com.sohu.lib.net.cache.CacheReturnData;
import com.sohu.lib.net.error.ParseError;
import com.sohu.lib.net.parse.ResultParser;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.util.HttpLog;

/**
 * Dispatcher for plain data requests. A cache hit is posted as success with the cached flag true.
 */
public class DataRequestPool$DataDispatcher extends DataRequestPool$NetworkDispatcher {
	private DataRequestPool pool;

	public DataRequestPool$DataDispatcher(DataRequestPool poolParam, int paramInt) {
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
