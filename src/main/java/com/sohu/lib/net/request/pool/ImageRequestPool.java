package com.sohu.lib.net.request.pool;

import android.content.Context;
import android.graphics.Bitmap;

import com.sohu.lib.common.task.manager.IQueueFull;
import com.sohu.lib.net.cache.ImageLruCache;
import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.lib.utils.LogUtils;
import com.sohu.lib.utils.StringUtils;

/**
 * Image pool with two dispatchers at lower priority. The L1 bitmap cache is static, so all
 * instances share it.
 */
public class ImageRequestPool extends DataRequestPool
  implements IQueueFull
{
  private static final String TAG = ImageRequestPool.class.getSimpleName();
  private static ImageLruCache l1Cache;
  private static int maxCacheBytes = 5242880;

  static
  {
    long l = Runtime.getRuntime().maxMemory();
    LogUtils.d(TAG, "Runtime.getRuntime().maxMemory():" + String.valueOf(l));
    // L1 size is one fifth of the heap limit, with a floor of maxCacheBytes. A 64 MB heap gives
    // 13421772, and a 16 MB heap gives 3355443, which is raised to 5242880.
    int i = (int)(l / 5L);
    if (i < maxCacheBytes)
      i = maxCacheBytes;
    LogUtils.d(TAG, "cacheSize:" + String.valueOf(i));
    l1Cache = new ImageLruCache(i);
  }

  public ImageRequestPool(Context paramContext)
  {
    super(paramContext, 2);
  }

  public Bitmap getImageFromL1Cache(String url)
  {
    // Blank keys always miss.
    if (StringUtils.isBlank(url)) {
      return null;
    }
    return (Bitmap)l1Cache.get(url);
  }

  protected String getResponseBody(DataRequest paramDataRequest, NetworkResponse paramNetworkResponse)
  {
    // Empty body, so image bytes are never turned into text and logged.
    return "";
  }

  public boolean needCheckUrl()
  {
    return true;
  }

  protected DataRequestPool.NetworkDispatcher newDispitcher(int paramInt)
  {
    return new ImageDispatcher(this, paramInt);
  }

  public void putImageInL1Cache(String url, Bitmap value)
  {
    l1Cache.put(url, value);
  }

  /**
   * Queue overflow is reported to the listener as a network failure.
   */
  public void queueFullWhenOffer(RequestWrapper paramRequestWrapper)
  {
    super.onErrorInUI(paramRequestWrapper, ErrorType.ERROR_DEFAULT_NET_FAILED);
  }

  public void queueFullWhenOffer(Object paramObject)
  {
    queueFullWhenOffer((RequestWrapper)paramObject);
  }

  protected void setPriorityForThread(Thread paramThread)
  {
    // 3 is below the data threads' 4, so data requests get CPU time ahead of images.
    paramThread.setPriority(3);
  }
}
