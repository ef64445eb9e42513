/*
 * Runs an ad request through AdRequestManager on a background thread and returns the raw result to
 * AdsLoader.onRequestResult on the UI thread.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.os.AsyncTask;

import com.sohu.tv.news.ads.sdk.parser.AdRequestManager;

/**
 * 异步任务。
 * 
 */
class AdLoadTask extends AsyncTask<Object, Object, Object>
{
    final AdsLoader callback;
    final String params;
    final String url;

    AdLoadTask(AdsLoader loader, String requestUrl, String requestParams)
    {
        super();
        callback = loader;
        url = requestUrl;
        params = requestParams;
    }

    @Override
    protected Object doInBackground(Object args[])
    {
        // The execute arguments are ignored, because the url and params are fixed when the task is
        // constructed.
        return AdRequestManager.getInstance().request(url, params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        callback.onRequestResult(obj);
    }
}
