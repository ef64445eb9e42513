/*
 * Thin wrappers that send HTTP logging through LogUtils under an "HTTP : " tag; one debug form
 * appends the request to the tag, and error also passes the throwable itself.
 */
package com.sohu.lib.net.util;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.utils.LogUtils;

public class HttpLog {
    public static void debug(String prefix) {
        // Concatenation turns a null prefix into the text null rather than failing.
        LogUtils.d("HTTP : ", prefix + "");
    }

    public static void debug(DataRequest r, String prefix) {
        LogUtils.d("HTTP : " + r, prefix + "");
    }

    public static void e(Throwable e) {
        LogUtils.e("HTTP : ", e.toString());
    }

    public static void error(Throwable e) {
        LogUtils.e("HTTP : ", e.toString(), e);
    }
}
