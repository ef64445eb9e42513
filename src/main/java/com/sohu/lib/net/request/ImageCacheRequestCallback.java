/*
 * Adapts the generic outcome of an image task to an image listener; RequestManager uses it for
 * tasks started with a caller-supplied DataCache. On success or failure it drops the request from
 * the manager's image set, logs, and then forwards to the listener if one was given.
 */
package com.sohu.lib.net.request;

import android.graphics.Bitmap;

import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.request.listener.ImageResponseListener;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.lib.net.util.HttpLog;

final class ImageCacheRequestCallback implements DataResponseListener {

    private final ImageRequest request;

    private final ImageResponseListener listener;
    private RequestManager manager;
    ImageCacheRequestCallback(RequestManager requestManager, ImageRequest request, ImageResponseListener listener) {
        this.manager = requestManager;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void onCancelled() {}

    @Override
    public final void onFailure(ErrorType error) {
        manager.removeFromImageRequests(request);
        HttpLog.debug(request, "request " + request + " failed");
        if (listener != null) {
            // The error type is not passed on, because the image listener's failure callback takes
            // no argument.
            listener.onFailure();
        }
    }

    @Override
    public final void onSuccess(Object data, boolean isCached) {
        manager.removeFromImageRequests(request);
        HttpLog.debug(request, "request " + request + " completed");
        if (listener != null) {
            // If the task's data is anything other than a Bitmap, this cast throws
            // ClassCastException.
            listener.onSuccess((Bitmap) data, isCached);
        }
    }

}
