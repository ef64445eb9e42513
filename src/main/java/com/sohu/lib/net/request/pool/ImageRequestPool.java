/*
 * Image version of DataRequestPool: two workers at priority 3, ImageDispatcher as the worker type,
 * and a static memory cache shared by every instance. Entries pushed out of a full queue are
 * reported as network failures. Bodies are not decoded to text, so the parser gets an empty body
 * string and must work from the response itself.
 */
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

public class ImageRequestPool extends DataRequestPool
  implements IQueueFull
{
  private static final String TAG = ImageRequestPool.class.getSimpleName();
  private static ImageLruCache l1Cache;
  private static int maxCacheBytes = 5242880;

  static
  {
    long maxMemory = Runtime.getRuntime().maxMemory();
    LogUtils.d(TAG, "Runtime.getRuntime().maxMemory():" + String.valueOf(maxMemory));
    // The cache gets a fifth of the VM's maximum heap, but never less than maxCacheBytes. Example:
    // a 64 MiB heap gives 13421772; a 16 MiB heap gives 3355443, which is raised to 5242880.
    int cacheSize = (int)(maxMemory / 5L);
    if (cacheSize < maxCacheBytes)
      cacheSize = maxCacheBytes;
    LogUtils.d(TAG, "cacheSize:" + String.valueOf(cacheSize));
    l1Cache = new ImageLruCache(cacheSize);
  }

  public ImageRequestPool(Context context)
  {
    super(context, 2);
  }

  public Bitmap getImageFromL1Cache(String url)
  {
    // A blank key returns null without touching the cache.
    if (StringUtils.isBlank(url)) {
      return null;
    }
    return (Bitmap)l1Cache.get(url);
  }

  protected String getResponseBody(DataRequest request, NetworkResponse response)
  {
    return "";
  }

  public boolean needCheckUrl()
  {
    return true;
  }

  protected DataRequestPool.NetworkDispatcher newDispitcher(int runId)
  {
    return new ImageDispatcher(this, runId);
  }

  public void putImageInL1Cache(String url, Bitmap value)
  {
    l1Cache.put(url, value);
  }

  public void queueFullWhenOffer(RequestWrapper wrapper)
  {
    super.onErrorInUI(wrapper, ErrorType.ERROR_DEFAULT_NET_FAILED);
  }

  /**
   * The Object overload required by IQueueFull casts the argument and forwards it to the
   * RequestWrapper overload.
   */
  public void queueFullWhenOffer(Object overflow)
  {
    queueFullWhenOffer((RequestWrapper)overflow);
  }

  protected void setPriorityForThread(Thread thread)
  {
    thread.setPriority(3);
  }
}
