/*
 * Stands between a data task and the caller's listener, so that the manager stops tracking the
 * request before the caller hears the outcome. On cancel, failure or success it first removes the
 * request from the manager's data set. Failures and completions are also logged. It then forwards
 * the call only when a listener was given.
 */
package com.sohu.lib.net.request;

import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.lib.net.util.HttpLog;

final class DataRequestCallback implements DataResponseListener {

    private final DataRequest request;

    private final DataResponseListener listener;

    private RequestManager manager;

    DataRequestCallback(RequestManager requestManager, DataRequest request, DataResponseListener listener) {
        this.manager = requestManager;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void onCancelled() {
        // Removal comes before forwarding, so a request that the listener starts again is not
        // dropped from the set right after being re-added.
        manager.removeFromDataRequests(request);
        if (listener != null) {
            listener.onCancelled();
        }

    }

    @Override
    public final void onFailure(ErrorType error) {
        manager.removeFromDataRequests(request);
        HttpLog.debug(request, "request " + request + " failed");
        if (listener != null) {
            listener.onFailure(error);
        }
    }

    @Override
    public final void onSuccess(Object data, boolean isCache) {
        manager.removeFromDataRequests(request);
        HttpLog.debug(request, "request " + request + " completed");
        if (listener != null) {
            listener.onSuccess(data, isCache);
        }

    }

}
