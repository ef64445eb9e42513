/*
 * Submits data and image requests to shared pools obtained from RequestPoolFactory; initiate
 * prepares the cache directory and that factory. Each request handed to a pool is kept in a data
 * set or an image set until a callback untracks it on success or failure, or until a cancel method
 * flags it and drops it. displayImage ties an ImageView to its URL through the view's tag and a
 * weak view-to-request map. It serves in-memory cache hits at once and queues a pool task only on
 * a miss. The cache-only method reads the memory cache and then a given DataCache, and starts no
 * task.
 */
package com.sohu.lib.net.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sohu.lib.common.task.manager.AsyncTaskRunning;
import com.sohu.lib.net.cache.CacheConstants;
import com.sohu.lib.net.cache.DataCache;
import com.sohu.lib.net.cache.DefaultCache;
import com.sohu.lib.net.cache.ImageCache;
import com.sohu.lib.net.parse.ImageParser;
import com.sohu.lib.net.parse.ResultParser;
import com.sohu.lib.net.request.image.ImageSize;
import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.request.listener.ImageResponseListener;
import com.sohu.lib.net.request.pool.ImageRequestPool;
import com.sohu.lib.net.request.pool.RequestPoolFactory;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.lib.net.util.HttpLog;
import com.sohu.lib.net.util.SohuImageView;
import com.sohu.lib.utils.LogUtils;
import com.sohu.lib.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * The viewRequests map is package-private so that ImageViewCallback can remove a view's entry. Its
 * weak keys let an entry vanish once its view is collected. cancelPotentialWork reads it to find
 * the request still pending for a view.
 */
public class RequestManager extends AsyncTaskRunning {

    private static final String logTag = RequestManager.class.getSimpleName();

    /**
     * 注意：此处必须用weakHashMap或者是viewRequests，否则会引起tag绑定在view上
     */
    final WeakHashMap viewRequests = new WeakHashMap();

    /**
     * Data requests submitted and not yet finished or cancelled, including synchronous ones while
     * they run.
     */
    private final HashSet dataRequests = new HashSet();
    
    /**
     * Image requests handed to the image pool; they leave the set through the image callbacks, on
     * an in-memory hit, or through a cancel method.
     */
    private final HashSet imageRequests = new HashSet();

    /**
     * A null request is ignored.
     */
    void removeFromImageRequests(DataRequest request) {
        if (request != null) {
            if (imageRequests.contains(request)) {
                imageRequests.remove(request);
            }
        }
    }

    /**
     * URL没有通过绝对地址来验证
     * 
     * @param url
     * @return
     */
    private static boolean isValidUrl(String url) {
        boolean isValid = false;
        if (!StringUtils.isBlank(url)) {
            URI oUrl = null;
            try {
                oUrl = new URI(url);
            } catch (URISyntaxException e) {
                LogUtils.e(e);
                return isValid;
            } 
            if (!StringUtils.isBlank(oUrl.getHost())) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * 初始化缓存目录和请求池
     * 
     * @param appContext
     */
    public static void initiate(Context appContext) {
        // Needs a Context for the cache directory. Both pool getters are called right after the
        // factory is initialized, so their setup happens here rather than on the first request.
        CacheConstants.initiateDirectory(appContext);
        RequestPoolFactory.initialize(appContext);
        RequestPoolFactory.getDataRequestPool();
        RequestPoolFactory.getImageRequestPool();
    }

    // ////////////////////////////////////////////////////////////
    // public methods
    // ////////////////////////////////////////////////////////////

    @Override
    public boolean abort() {
        // Always reports true after cancelling both sets.
        cancelAllRequest();
        return true;
    }

    /**
     * Width and height go into the cache key. The size-less overloads pass 0. Negative sizes are
     * rejected later by the start methods, not here.
     */
    protected ImageRequest buildRequest(String url, int width, int height) {

        ImageRequest request = new ImageRequest(url);
        request.setWidth(width);
        request.setHeight(height);
        return request;
    }

    /**
     * 清空请求和连接，释放非activity相关的listener
     */
    public void cancelAllDataRequest() {
        // Each request is only flagged while iterating. The set is cleared in one step afterwards,
        // so nothing is removed during iteration. A callback that arrives later then finds nothing
        // to remove.
        if (!dataRequests.isEmpty()) {
            for (Iterator iterator = dataRequests.iterator(); iterator.hasNext();) {
                DataRequest request = (DataRequest) iterator.next();
                if (request != null) {
                    request.setCanceled();
                }
            }
        }
        dataRequests.clear();
    }

    /**
     * 清空请求和连接，释放非activity相关的listener
     */
    public void cancelAllImageRequest() {
        // Same steps as for the data set: flag each image request, then clear the set once.
        if (!imageRequests.isEmpty()) {
            for (Iterator iterator = imageRequests.iterator(); iterator.hasNext();) {
                DataRequest request = (DataRequest) iterator.next();
                if (request != null) {
                    request.setCanceled();
                }
            }
        }
        imageRequests.clear();
    }

    /**
     * 清空请求和连接，释放非activity相关的listener
     */
    public void cancelAllRequest() {
        cancelAllDataRequest();
        cancelAllImageRequest();
        // Logged after both clears, so the counts show what was left once cancelling finished.
        HttpLog.debug("dataRequests.size is  : " + dataRequests.size());
        HttpLog.debug("imageRequests.size is  : " + imageRequests.size());
    }

    /**
     * 清空请求
     */
    public void cancelDataRequest(DataRequest request) {
        // A null request is ignored; otherwise the request is flagged even if it is not in the
        // set, then untracked.
        if (request != null) {
            request.setCanceled();
            removeFromDataRequests(request);
        }
    }

    /**
     * 取消图片请求，并从图片请求集合中移除
     * 
     * @param url
     */
    public void cancelImageRequest(String url) {
        // A null or empty URL does nothing. The probe request built below has size 0 by 0 and is
        // never queued.
        if (!StringUtils.isEmpty(url)) {
            // Removal matches any tracked request with this URL, whatever its width and height;
            // the tracked request itself is the one cancelled.
            ImageRequest request = new ImageRequest(url);
            for (Iterator iterator = imageRequests.iterator(); iterator.hasNext();) {
                DataRequest tracked = (DataRequest) iterator.next();
                if (request.equals(tracked)) {
                    tracked.setCanceled();
                }
            }
            removeFromImageRequests(request);
        }
    }

    /**
     * 取消一些和URL不相干的或者是在处理的下载 返回值，在当前的线程上，是否需要重新下载（重新下载的线程将会有一个新的soft reference）
     * 
     * @param url
     * @param imageView
     * @return
     */
    public boolean cancelPotentialWork(String url, ImageView imageView, ImageRequestPool requestPool) {
        // Returns false only when the view's last request is still being processed for the same
        // URL, so the caller does not start it twice. Example: a view bound to A, still
        // processing; a call with A returns false, while a call with B flags A as cancelled and
        // returns true. A view with no recorded request, or one the pool is no longer processing,
        // also gives true.
        ImageRequest request = (ImageRequest) viewRequests.get(imageView);
        if (request != null && requestPool.isRequestInProcessing(request)) {
            final String bitmapUrl = request.getUrl();
            // If bitmapData is not yet set or it differs from the new data
            if (StringUtils.isEquals(url, bitmapUrl)) {
                // The same work is already in progress
                return false;
            } else {
                request.setCanceled();
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * 
     * @param url
     * @param imageView
     * @param defaultBitmap
     */
    public void displayImage(String url, ImageView imageView, Bitmap defaultBitmap) {

        // A null view does nothing; ImageSize supplies the target width and height from the view.
        if (imageView != null) {
            ImageSize imageSize = ImageSize.getImageSize(imageView);
            displayImage(url, imageView, defaultBitmap, imageSize.getWidth(), imageSize.getHeight());
        }
    }

    public void displayImage(String url, ImageView imageView, Bitmap defaultBitmap, int width, int height) {

        // A null view or a blank URL does nothing.
        if (imageView != null && !StringUtils.isBlank(url)) {
            boolean needRetrieve = cancelPotentialWork(url, imageView, RequestPoolFactory.getImageRequestPool());
            if (!needRetrieve) {
                LogUtils.d(logTag, "!cancelPotentialWork imageView?" + imageView + "|url?" + url);
            } else {
                // Set before the request starts, so ImageViewCallback can tell whether the view
                // has since been bound to a different URL.
                imageView.setTag(url);
                // Weak, so a view that is discarded while its download is queued can still be
                // collected.
                WeakReference weakReference = new WeakReference(imageView);
                ImageRequest request = buildRequest(url, width, height);
                // 首先从队列中获取结果
                Bitmap bitmap = startImageRequestAsync(request, new ImageViewCallback(this, weakReference, url), true);
                // A non-null result is an in-memory hit and is shown at once. No task was queued,
                // so the callback never fires in this case.
                if (bitmap != null) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (imageView instanceof SohuImageView) {
                        ((SohuImageView) imageView).setDisplayImage(bitmap);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    // A null result comes from a miss or a rejected URL or size. Recording the
                    // request lets the next call for this view decide through cancelPotentialWork.
                    viewRequests.put(imageView, request);
                    if (defaultBitmap != null) {
                        // The placeholder is fitted inside the view without being scaled up,
                        // unlike the FIT_XY used for real images.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageBitmap(defaultBitmap);
                    }
                }
            }
        }
    }

    /**
     * Same measuring wrapper as displayImage, leading to the path that skips the in-memory lookup.
     */
    public void displayImageNoCache(String url, ImageView imageView, Bitmap defaultBitmap) {

        // A null view does nothing.
        if (imageView != null) {
            ImageSize imageSize = ImageSize.getImageSize(imageView);
            displayImageNoCache(url, imageView, defaultBitmap, imageSize.getWidth(), imageSize.getHeight());
        }
    }

    /**
     * 
     * @param url
     * @param imageView
     * @param defaultBitmap
     * @param width
     * @param height
     */
    public void displayImageNoCache(String url, ImageView imageView, Bitmap defaultBitmap, int width, int height) {

        // A null view or a blank URL does nothing; the same cancelPotentialWork check decides
        // whether to start.
        if (imageView != null && !StringUtils.isBlank(url)) {
            boolean needRetrieve = cancelPotentialWork(url, imageView, RequestPoolFactory.getImageRequestPool());
            if (!needRetrieve) {
                LogUtils.d(logTag, "!cancelPotentialWork imageView?" + imageView + "|url?" + url);
            } else {
                imageView.setTag(url);
                WeakReference weakReference = new WeakReference(imageView);
                ImageRequest request = buildRequest(url, width, height);
                // With isNeedCache false this call always returns null, so the result is ignored
                // and the image arrives only through the listener.
                startImageRequestAsync(request, new ImageViewListener(this, weakReference, url),
                        false);
            }
        }
    }

    /**
     * Null-safe. DataRequestCallback calls it on every outcome, and the sync path calls it after
     * its request returns.
     */
    protected void removeFromDataRequests(DataRequest request) {
        if (request != null) {
            if (dataRequests.contains(request)) {
                dataRequests.remove(request);
            }
        }
    }
    
    /**
     * 基础请求
     * 
     * @param request
     * @param responseListener
     */
    public void startDataRequestAsync(DataRequest request, DataResponseListener responseListener) {
        // A null request or one without a result parser is ignored: no task is queued and no
        // callback fires. Otherwise the request's own cache flag chooses between a fresh
        // DefaultCache and none.
        if (request != null && request.getResultParser() != null) {// 检测是否有需要解析数据解析对象
            if (request.isNeedCache()) {
                DefaultCache dataCache = new DefaultCache();
                startDataRequestAsync(request, responseListener, request.getResultParser(), dataCache);
            } else {
                startDataRequestAsync(request, responseListener, request.getResultParser(), null);
            }
        }
    }

    /**
     * 异步获取网络数据
     * 
     * @param request
     * @param listener
     * @param parser
     */
    public void startDataRequestAsync(DataRequest request, DataResponseListener listener, ResultParser parser,
            DataCache cacheListener) {
        LogUtils.d(logTag, "request.getUrlWithQueryString()? " + request.getUrlWithQueryString());
        // An invalid URL fails at once with ERROR_CLIENT_PARAM_INVALID and is never tracked or
        // queued.
        if (!isValidUrl(request.getUrl())) {
            HttpLog.debug(request, "request " + request + " failed");
            if (listener != null) {
                listener.onFailure(ErrorType.ERROR_CLIENT_PARAM_INVALID);
            }
        } else {
            // Tracked before queuing, so a cancel call made while the task runs can reach it;
            // DataRequestCallback untracks it when the pool reports back.
            dataRequests.add(request);
            RequestPoolFactory.getDataRequestPool().addTask(request, new DataRequestCallback(this, request, listener),
                    parser, cacheListener, false);
        }
    }

    /**
     * 异步获取网络数据，按需使用默认缓存
     * 
     * @param request
     * @param listener
     * @param parser
     * @param isNeedCache
     */
    public void startDataRequestAsync(DataRequest request, DataResponseListener listener, ResultParser parser,
            boolean isNeedCache) {
        // true creates a new DefaultCache for each call; false passes no cache.
        if (isNeedCache) {
            startDataRequestAsync(request, listener, parser, new DefaultCache());
        } else {
            startDataRequestAsync(request, listener, parser, null);
        }
    }

    /**
     * Note: the request will be removed from queue whether success of failure.
     * 注意：同步不产生解析结果
     * 
     * @param request
     * @return
     */
    public String startDataRequestSync(DataRequest request) {
        // Runs with no cache object.
        return startDataRequestSync(request, null);
    }

    /**
     * @param request
     * @param dataCache
     * @return
     */
    public String startDataRequestSync(DataRequest request, DataCache dataCache) {
        // Blocks the calling thread until the pool returns. An invalid URL gives null without
        // tracking or any pool call.
        String rt = null;
        if (!isValidUrl(request.getUrl())) {
            rt = null;
        } else {
            // Tracked only for the length of the call, so cancelAllDataRequest from another caller
            // can flag it meanwhile.
            dataRequests.add(request);
            rt = RequestPoolFactory.getDataRequestPool().startSyncRequest(request, dataCache);
            removeFromDataRequests(request);
            HttpLog.debug(request, "sync response is : " + rt);
        }
        return rt;
    }

    /**
     * Returns a bitmap only on an in-memory hit with isNeedCache true; every other path returns
     * null. A rejected URL or a negative size is only logged and never reaches the listener. URL
     * checking is skipped when the image pool reports that it isn't needed.
     */
    protected Bitmap startImageRequestAsync(ImageRequest request, ImageResponseListener listener, boolean isNeedCache) {

        Bitmap bitmap = null;
        ImageRequestPool requestPool = RequestPoolFactory.getImageRequestPool();
        // Blank-URL and size checks run only after the URL check passes or is skipped.
        if (!requestPool.needCheckUrl() || isValidUrl(request.getUrl())) {
            if ((StringUtils.isBlank(request.getUrlWithQueryString()) || request.getWidth() < 0 || request.getHeight() < 0)) {
                HttpLog.error(new NullPointerException("url is null or width < 0 or height < 0"));
            } else {
                if (isNeedCache) {
                    String key = request.getCacheKey();
                    Bitmap cachedBmp = RequestPoolFactory.getImageRequestPool().getImageFromL1Cache(key);
                    if (cachedBmp != null) {
                        HttpLog.debug(request, "get bitmap from 1cache, return immediately");
                        removeFromImageRequests(request);
                        return cachedBmp;
                    }
                }
                // Reached on a miss, and also whenever caching is off.
                HttpLog.debug(request, "no bitmap in 1cache ");
                ImageCache cacheListener = null;
                if (isNeedCache) {
                    // The ImageCache is created only when caching is wanted, so the no-cache paths
                    // give the pool no cache object.
                    cacheListener = new ImageCache();
                }
                ImageParser parser = new ImageParser(request);
                // Tracked just before queuing, so cancelImageRequest or cancelAllImageRequest can
                // flag it while the task runs.
                imageRequests.add(request);
                requestPool.addTask(request, new ImageRequestCallback(this, request, listener), parser,
                        cacheListener, false);
            }
        }
        return bitmap;
    }

    /**
     * override only for Image
     */
    public Bitmap startImageRequestAsync(String src, int width, int height, ImageResponseListener listener) {
        // Cached variant: an immediate hit returns the bitmap; otherwise null, with the result
        // arriving through the listener.
        return startImageRequestAsync(buildRequest(src, width, height), listener, true);
    }

    /**
     * Like the protected variant, but it always checks the in-memory cache, passes the caller's
     * DataCache (possibly null) to the pool, and reports through an ImageCacheRequestCallback.
     */
    public Bitmap startImageRequestAsync(String src, int width, int height, ImageResponseListener listener,
            DataCache cacheListener) {
        Bitmap res = null;
        ImageRequest request = buildRequest(src, width, height);
        ImageRequestPool requestPool = RequestPoolFactory.getImageRequestPool();
        if (!requestPool.needCheckUrl() || isValidUrl(request.getUrl())) {
            if ((StringUtils.isBlank(request.getUrlWithQueryString()) || request.getWidth() < 0 || request.getHeight() < 0)) {
                HttpLog.error(new NullPointerException("url is null or width < 0 or height < 0"));
            } else {
                // Here the request is tracked before the lookup and untracked again on a hit, so
                // only a queued task stays in the set.
                imageRequests.add(request);
                String key = request.getCacheKey();
                Bitmap bitmap = RequestPoolFactory.getImageRequestPool().getImageFromL1Cache(key);
                if (bitmap != null) {
                    HttpLog.debug(request, "get bitmap from 1cache, return immediately");
                    removeFromImageRequests(request);
                    res = bitmap;
                } else {
                    HttpLog.debug(request, "no bitmap in 1cache ");
                    ImageParser parser = new ImageParser(request);
                    requestPool.addTask(request, new ImageCacheRequestCallback(this, request, listener), parser,
                            cacheListener, false);
                }
            }
        }
        return res;
    }

    /**
     * Size 0 by 0, so the cache key starts with "#W0#H0".
     */
    public Bitmap startImageRequestAsync(String src, ImageResponseListener listener, DataCache cacheListener) {
        return startImageRequestAsync(src, 0, 0, listener, cacheListener);
    }

    /**
     * Never returns a bitmap; the image comes only through the listener.
     */
    public Bitmap startImageRequestAsyncNoCache(String src, int width, int height, ImageResponseListener listener) {
        return startImageRequestAsync(buildRequest(src, width, height), listener, false);
    }

    /**
     * Size 0 by 0, no in-memory lookup and no cache object; the result always comes through the
     * listener.
     */
    public Bitmap startImageRequestAsyncNoCache(String src, ImageResponseListener listener) {
        return startImageRequestAsync(buildRequest(src, 0, 0), listener, false);
    }

    // only get image from local either cache or sdcard
    public Bitmap startImageRequestFromCacheOnlySyc(String src, int width, int height, DataCache cacheListener) {
        // Returns null for a blank URL, a negative size, a rejected URL or a miss in both caches.
        // No network task is started.
        Bitmap res = null;

        if ((StringUtils.isBlank(src) || width < 0 || height < 0)) {
            HttpLog.error(new NullPointerException("url is null or width < 0 or height < 0"));
        } else {
            ImageRequest request = buildRequest(src, width, height);
            ImageRequestPool requestPool = RequestPoolFactory.getImageRequestPool();
            if (!requestPool.needCheckUrl() || isValidUrl(request.getUrl())) {
                // The key includes the size, so the same URL at another size misses here.
                Bitmap bitmap = requestPool.getImageFromL1Cache(request.getCacheKey());
                if (bitmap == null) {
                    // Reached only on a memory miss, so cacheListener must be non-null whenever
                    // the bitmap is not already in memory.
                    Object object = cacheListener.loadLocalData(request).getData();
                    if (object instanceof Bitmap) {
                        res = (Bitmap) object;
                        if (res != null) {
                            // Promotes the locally stored bitmap into the memory cache under the
                            // same key, so the next call returns from the first lookup.
                            requestPool.putImageInL1Cache(request.getCacheKey(), res);
                        }
                    }
                }
                else {
                    res = bitmap;
                }
            }
        }

        return res;
    }

    /**
     * Size 0 by 0, matching the key used by the size-less async overload.
     */
    public Bitmap startImageRequestFromCacheOnlySyc(String src, DataCache cacheListener) {
        return startImageRequestFromCacheOnlySyc(src, 0, 0, cacheListener);
    }
}
