/*
 * Image worker for ImageRequestPool that puts the pool's memory cache in front of the wrapper's
 * DataCache. On read it tries the memory cache by the request's cache key, then the DataCache, and
 * copies a Bitmap found in the DataCache into memory. Either hit posts success with isCached true.
 * On write it saves the response to the DataCache and puts the parsed Bitmap into memory under the
 * same key.
 */
package com.sohu.lib.net.request.pool;

import android.graphics.Bitmap;

import com.sohu.lib.net.cache.CacheReturnData;
import com.sohu.lib.net.cache.DataCache;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.util.HttpLog;

final class ImageDispatcher extends DataRequestPool.NetworkDispatcher
{
	private ImageRequestPool imagePool;

	public ImageDispatcher(ImageRequestPool pool, int runId)
	{
		super(pool, runId);
		this.imagePool = pool;
	}

	protected final void onCacheData(RequestWrapper wrapper, NetworkResponse response)
	{
		DataRequest request = wrapper.getRequest();
		DataCache cache = wrapper.getCacheListener();
		if (cache != null)
		{
			cache.saveData(request, response);
			HttpLog.debug(request, "save image to lrucache and local");
			Bitmap bitmap = (Bitmap)response.getParsedData();
			String url = request.getCacheKey();
			this.imagePool.putImageInL1Cache(url, bitmap);
		}
	}

	protected final boolean onReadCache(RequestWrapper wrapper)
	{
		DataRequest request = wrapper.getRequest();
		String url = request.getCacheKey();
		Bitmap bitmap = this.imagePool.getImageFromL1Cache(url);
	    if (bitmap != null) {	
			HttpLog.debug(request, "get bitmap from 1cache, return immediately");
		    this.imagePool.onSuccessInUI(wrapper, bitmap, true);
	        return true;
	    }
		CacheReturnData cached = wrapper.getCacheListener().loadLocalData(request);
		Object data = cached.getData();
		// Only a Bitmap counts as a hit; a raw response or any other object falls through to the
		// network.
		if (data instanceof Bitmap) {
			bitmap = (Bitmap)data;
		    if (bitmap != null) {
				this.imagePool.putImageInL1Cache(request.getCacheKey(), bitmap );  // LRUCache
			    HttpLog.debug(request, "get bitmap from 1cache, return immediately");
			    this.imagePool.onSuccessInUI(wrapper, bitmap, true);
		        return true;
		    }
		}			
		return false;
	}
}
