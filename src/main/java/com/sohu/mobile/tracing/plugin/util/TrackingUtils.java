/*
 * Static helpers for URL and network checks: rewriting or appending one query pair, testing
 * connectivity, matching a fixed-domain http prefix, and judging a redirect link stale by its
 * status and timestamp. Each method catches its own exceptions and falls back to a default result.
 */
package com.sohu.mobile.tracing.plugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackingUtils {
    /**
     *将url中的某个参数替换成新的值，参数不存在时追加到末尾
     */
    public static String replaceOrAppendParam(String url, String key, String value) {
        try {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // Only a pair preceded by '&' counts as present, so a key right after '?' is
                // appended. When any argument is empty the url comes back unchanged.
                if (!url.contains("&" + key + "=")) {
                    url += "&" + key + "=" + value;
                } else {
                    Pattern pattern = Pattern.compile("&" + key + "\\=(.*?)&");
                    // The added '&' lets the last pair match too. For "a?x=1&k=2" with key k, the
                    // lazy group captures "2", and value 9 turns "&k=2" into "&k=9".
                    Matcher matcher = pattern.matcher(url+"&");
                    if(matcher.find()){
                        // replace takes both pairs literally and replaces every occurrence of the
                        // old pair.
                        url = url.replace("&"+key+"="+matcher.group(1),"&"+key+"="+value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        // A null context or manager throws, and the exception is swallowed, so the result stays
        // false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断一个链接是否是sohu的链接
     */
    public static boolean isFirstPartyUrl(String url) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(url)) {
                // The match is anchored at the start and needs plain http, any number of
                // dot-separated subdomain labels, then the fixed domain and a slash.
                Pattern pattern = Pattern.compile("^http://([\\w-]+\\.)*sohu\\.com/");
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

     /**
     * 判断是否是过期跳转
     * @param deepLink
     * @return boolean
     */
    public static boolean isStaleRedirect(String deepLink) {
        try {
            Uri deepLinkUri = Uri.parse(deepLink);
            if("i.go.sohu.com".equals(deepLinkUri.getHost()) && "0".equals(deepLinkUri.getQueryParameter("status"))){
                // A null link or a missing or non-numeric timetag throws inside the try, so the
                // method returns false.
                int timetag = Integer.valueOf(deepLinkUri.getQueryParameter("timetag"));
                // timetag is compared in seconds. A timetag exactly 172800 seconds before now
                // counts as stale, and one second later it does not.
                if((System.currentTimeMillis()/1000)-timetag>=172800)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
