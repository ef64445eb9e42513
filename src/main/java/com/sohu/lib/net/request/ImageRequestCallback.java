/*
 * Used by RequestManager for image tasks it starts with its own image parser and an optional
 * ImageCache. On success or failure it drops the request from the manager's image set and logs the
 * outcome. It then hands the Bitmap, or a bare failure, to the image listener when one is present.
 */
package com.sohu.lib.net.request;

import android.graphics.Bitmap;

import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.request.listener.ImageResponseListener;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.lib.net.util.HttpLog;

final class ImageRequestCallback implements DataResponseListener {

    private final ImageRequest request;

    private final ImageResponseListener listener;
    private RequestManager manager;
    ImageRequestCallback(RequestManager requestManager, ImageRequest request, ImageResponseListener listener) {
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
            listener.onFailure();
        }
    }

    @Override
    public final void onSuccess(Object data, boolean isCached) {
        // Untracking happens first, so an image request that the listener queues again stays
        // tracked.
        manager.removeFromImageRequests(request);
        HttpLog.debug(request, "request " + request + " completed");
        if (listener != null) {
            listener.onSuccess((Bitmap) data, isCached);
        }
    }

}
