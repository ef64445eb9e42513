/*
 * Handler bound to the given Looper that drives the WebView held by a MessageHandlerHolder.
 * Message 1 carries AdCommon data: it is stored on the holder, and a valid URL is loaded, with
 * image URLs wrapped into HTML first. Message 2 carries a URL string that is loaded as is, and
 * other codes are ignored.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.URLUtil;

import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

class OadMessageHandler extends Handler {
    final MessageHandlerHolder host;

    OadMessageHandler(MessageHandlerHolder host, Looper looper) {
        super(looper);
        this.host = host;
    }

    /**
     * Replacing dispatchMessage means only msg.what is examined; Runnables posted here do not run.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
        case 1:
            /*
             * PAUSE状态下，loadUrl到WebView
             */
            AdCommon pauseAdData = (AdCommon) msg.obj;
            // A null payload changes nothing, so host.adCommon keeps its earlier value.
            if (pauseAdData != null) {
                // Stored even when the URL is invalid and nothing gets loaded.
                host.adCommon = pauseAdData;
                String url = pauseAdData.getUrl();
                if (SdkUtils.isValidUrl(url)) {
                    Logger.info("[PAUSE_MSG]:URL==" + url);
                    if (SdkUtils.isImageFile(url)) {
                        // Image URLs that URLUtil does not treat as http are taken to be local
                        // paths.
                        if (URLUtil.isHttpUrl(url)) {
                            host.webView.loadDataWithBaseURL(null,
                                SdkUtils.toHtmlData(url), "text/html", "utf-8",
                                null);
                        } else {
                            final String u = "file://" + url;
                            host.webView.loadDataWithBaseURL(
                                "fake://not/needed", SdkUtils.toHtmlData(u),
                                "text/html", "utf-8", null);
                        }
                    } else {
                        host.webView.loadUrl(url);
                    }
                }
            }
            break;
        case 2:
            /*
             * loadUrl到WebView
             */
            String adClickUrl = (String) msg.obj;
            Logger.info("[OAD_MSG]:URL==" + adClickUrl);
            host.webView.loadUrl(adClickUrl);
            break;
        default:
        }
    }

}
