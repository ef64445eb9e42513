package com.sohu.lib.net.request.pool;

import android.graphics.Bitmap;

import com.sohu.lib.net.cache.CacheReturnData;
import com.sohu.lib.net.cache.DataCache;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.util.HttpLog;

/**
 * Image dispatcher with two cache levels: first the process-wide L1 bitmap cache keyed by
 * getCacheKey(), then the request's DataCache.
 */
final class ImageDispatcher extends DataRequestPool.NetworkDispatcher
{
	private ImageRequestPool imagePool;

	public ImageDispatcher(ImageRequestPool paramImageRequestPool, int paramInt)
	{
		super(paramImageRequestPool, paramInt);
		this.imagePool = paramImageRequestPool;
	}

	protected final void onCacheData(RequestWrapper paramRequestWrapper, NetworkResponse paramNetworkResponse)
	{
		DataRequest localDataRequest = paramRequestWrapper.getRequest();
		DataCache localDataCache = paramRequestWrapper.getCacheListener();
		if (localDataCache != null)
		{
			localDataCache.saveData(localDataRequest, paramNetworkResponse);
			HttpLog.debug(localDataRequest, "save image to lrucache and local");
			// run() set the parsed data just before this call, and for images it is the decoded
			// Bitmap.
			Bitmap localBitmap = (Bitmap)paramNetworkResponse.getParsedData();
			String url = localDataRequest.getCacheKey();
			this.imagePool.putImageInL1Cache(url, localBitmap);
		}
	}

	protected final boolean onReadCache(RequestWrapper paramRequestWrapper)
	{
		DataRequest localDataRequest = paramRequestWrapper.getRequest();
		String url = localDataRequest.getCacheKey();
		// An L1 hit answers at once without touching the DataCache.
		Bitmap bitmap = this.imagePool.getImageFromL1Cache(url);
	    if (bitmap != null) {	
			HttpLog.debug(localDataRequest, "get bitmap from 1cache, return immediately");
		    this.imagePool.onSuccessInUI(paramRequestWrapper, bitmap, true);
	        return true;
	    }
		// run() calls this only when a cache listener exists.
		CacheReturnData localCacheReturnData = paramRequestWrapper.getCacheListener().loadLocalData(localDataRequest);
		Object localObject = localCacheReturnData.getData();
		if (localObject instanceof Bitmap) {
			bitmap = (Bitmap)localObject;
		    if (bitmap != null) {
				// A DataCache hit is copied into L1 so the next request for the same key is served
				// from memory.
				this.imagePool.putImageInL1Cache(localDataRequest.getCacheKey(), bitmap );  // LRUCache
			    HttpLog.debug(localDataRequest, "get bitmap from 1cache, return immediately");
			    this.imagePool.onSuccessInUI(paramRequestWrapper, bitmap, true);
		        return true;
		    }
		}			
		return false;
	}
}
