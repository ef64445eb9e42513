/*
 * Shared base for the file caches: each instance resolves a subdirectory under CacheConstants'
 * root cache directory when constructed, and the nested comparator sorts files oldest-first so
 * subclasses can trim the least recently modified entries.
 */
package com.sohu.lib.net.cache;

import java.io.File;
import java.util.Comparator;

public abstract class AbstractCache implements DataCache {

    /**
     * Fraction removed when trimming: subclasses apply it to the file count in the data cache and
     * to total bytes in the image cache.
     */
    public static final float RATE_TO_REMOVE_WHEN_OVER_MAX = 0.4f;

    protected final File     mCacheDirectory;

    public AbstractCache(String dirName) {

        mCacheDirectory = getCacheDir(dirName);
    }

    public File getCacheDir(String dirName) {

        File cacheDir = null;
        if (CacheConstants.getRootCacheDir() == null) {

            cacheDir = null;
        } else {

            cacheDir = new File(CacheConstants.getRootCacheDir(), dirName);
            if (!cacheDir.exists()) {

                cacheDir.mkdirs();
            }
        }
        
        return cacheDir;
    }

    /**
     * 按照最后修改时间对文件进行排序
     */
    public static class FileLastModifySort implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {

            if (file1.lastModified() > file2.lastModified()) {

                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {

                return 0;
            } else {

                return -1;
            }
        }
    }
}
