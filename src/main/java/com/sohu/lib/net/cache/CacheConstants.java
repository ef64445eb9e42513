/*
 * Holds the process-wide Context and root cache directory that every cache reads.
 * initiateDirectory must run before any cache is constructed, because AbstractCache resolves its
 * subdirectory from getRootCacheDir in its constructor and keeps a null directory if the root is
 * still null.
 */
package com.sohu.lib.net.cache;

import android.content.Context;

import com.sohu.lib.net.util.HttpLog;

import java.io.File;

public class CacheConstants {

    private static Context context;

    private static File rootCacheDir;

    // cache directory name
    public static final String  DEFAULT_IMAGE_CACHE_DIR = "IMAGE";
    public static final String  DEFAULT_DATA_CACHE_DIR  = "DATACACHE";

    /**
     * 1,048,576 bytes; the image cache's free-space threshold is 10 times this.
     */
    public static final int     MB                      = 1 * 1024 * 1024;

    protected static File getAppSdcardCacheDir(Context context) {

        // getExternalFilesDir returns null when external storage is not available, which leaves
        // the root null.
        File appCacheDir = context.getExternalFilesDir(null);
        if (appCacheDir != null) {

            HttpLog.debug("externalFileDirs  is : " + appCacheDir.getAbsolutePath());
            if (!appCacheDir.exists()) {

                if (!appCacheDir.mkdirs()) {

                    appCacheDir = null;
                    HttpLog.debug("Unable to create external cache directory");
                }
            }
        }

        return appCacheDir;
    }

    public static Context getContext() {

        return context;
    }

    public static File getRootCacheDir() {

        return rootCacheDir;
    }

    public static void initiateDirectory(Context context) {

        CacheConstants.context = context;
        rootCacheDir = CacheConstants.getAppSdcardCacheDir(context);
        if (rootCacheDir == null) {

            HttpLog.debug("sd card may not exists");
        } else {

            if (!rootCacheDir.exists()) {

                rootCacheDir.mkdirs();
            }
        }
    }
}
