/*
 * Contract for the file caches: look up a request's cached result, store a response, trim storage.
 */
package com.sohu.lib.net.cache;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.NetworkResponse;

public interface DataCache {

    CacheReturnData loadLocalData(DataRequest request);

    void reduceSizeIfRequired();

    void saveData(DataRequest request, NetworkResponse response);
}
