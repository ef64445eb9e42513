package com.android.sohu.sdk.common.toolbox;

import android.os.Environment;

import java.io.File;

/**
 * 存储工具类
 */
public class StorageUtils {

    /**
     * The external storage root, ending in "/".
     */
    public static String getSdCardPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
