package com.sohu.adsdk.webview;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

public class GeolocationWebChromeClient extends WebChromeClient
{
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
