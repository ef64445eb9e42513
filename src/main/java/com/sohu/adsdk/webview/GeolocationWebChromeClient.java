/*
 * Denies every page's request for the device location at once, without retaining the choice, so a
 * page may ask again; ProgressWebChromeClient extends this, so the ad web view keeps the denial.
 */
package com.sohu.adsdk.webview;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

public class GeolocationWebChromeClient extends WebChromeClient
{
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // No page in the ad web view is given the device location: the user is never asked here.
        callback.invoke(origin, false, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
