package com.sohu.lib.net.request;

import android.content.Context;

/**
 * Turns one DataRequest into a response, either over the network or locally as LocalNetwork does.
 */
public interface Network {

    /**
     * Performs the specified request.
     * @param request Request to process
     * @return A {@link NetworkResponse} with data and caching information
     */
    public NetworkResponse performRequest(DataRequest request, Context context);
}
