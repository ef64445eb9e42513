/*
 * Stores decoded Bitmaps as PNG files keyed by each request's cache key and reads them back as
 * Bitmap results. saveData trims first, then writes only when the response's parsed data is a
 * Bitmap and at least 10 MB of external storage is free. A trim runs when the directory exceeds
 * 100 MB or free space falls below 10 MB. It deletes the oldest files until about 40% of the
 * cached bytes are gone, and a static flag keeps trims from overlapping across instances.
 */
package com.sohu.lib.net.cache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.util.HttpLog;
import com.sohu.lib.utils.FileUtils;
import com.sohu.lib.utils.ImageUtils;
import com.sohu.lib.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageCache extends AbstractCache {
    
    // 100M
    public static final int         IMAGE_CACHE_SIZE = 100 * (1 << 20);
    /**
     * Same value as fileSuffix, so getFileForKey and getImageFileForKey give the same file for a
     * key.
     */
    public static final String      IMAGE_FILE_EXT   = ".ich";
    private static AtomicBoolean    reducing         = new AtomicBoolean(false);
    private static String           fileSuffix       = ".ich";
    
    /**
     * Free bytes on the external storage root: available blocks times block size, e.g. 1,000
     * blocks of 4,096 bytes give 4,096,000.
     */
    private static int getAvailableStorageBytes() {
        
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
        return (int) sdAvailSize;
    }

    public ImageCache() {
        
        super(CacheConstants.DEFAULT_IMAGE_CACHE_DIR);
    }

    public ImageCache(String dirName) {
        
        super(dirName);
    }

    /**
     * Returns true only when a new file was written; an existing non-empty entry is only touched,
     * and the method then returns false.
     */
    private boolean saveBitmap(Bitmap bm, String cacheKey) {
        
        boolean success = false;
        if (StringUtils.isBlank(cacheKey)) {
            
            HttpLog.debug("cacheKey is blank!!!");
            return success;
        }
        
        File file = getFileForKey(cacheKey);
        
        // A null file means there is no cache directory, so nothing is written.
        if (bm == null || file == null || StringUtils.isBlank(file.getAbsolutePath())) {
            
            return success;
        }
        
        // 至少需要 10M 的剩余空间
        if (10 * CacheConstants.MB <= getAvailableStorageBytes() &&  file!= null) {
            
            // A zero-length file is treated as left over from a failed write and removed so it is
            // rewritten below.
            if (file.length() == 0) {
                
                file.delete();
            }
            
            if (!file.exists()) {
                
                OutputStream outputStream = null;
                try {
                    
                    // Creates parent directories and the file before the stream is opened.
                    FileUtils.makeDIRAndCreateFile(file.getPath());
                    outputStream = new FileOutputStream(file);
                        
                    // PNG is lossless, so the quality argument of 90 does not change the output.
                    success = bm.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                } catch (IOException e) {
                
                    HttpLog.error(e);
                } finally {
                    
                    try {
                        
                        if (outputStream != null) {
                            
                            outputStream.flush();
                            outputStream.close();
                        }
                    } catch (IOException e) {
                    
                        HttpLog.error(e);
                    }
                }
                // A failed or thrown compress can leave an empty or partial file, which is removed
                // so the next save tries again.
                if (!success) {
                    
                    file.delete();
                }
            } else {
                
                // Refreshing the timestamp marks the entry as recently used, so the oldest-first
                // trim reaches it later.
                file.setLastModified(System.currentTimeMillis());
            }
        }
        
        return success;
    }
    
    /**
     * Returns null without a cache directory; otherwise the name comes from
     * FileUtils.getFilenameForKey over the key, with the .ich suffix.
     */
    public File getFileForKey(String originalUrl) {
        
        File dir = getImageCacheDir();
        if (dir == null) {
            
            return null;
        } else {
            
            String md5Key = FileUtils.getFilenameForKey(originalUrl, fileSuffix);
            return new File(dir, md5Key);
        }
    }


    /**
     * Resolves the IMAGE directory under the root on each call and recreates it if it has been
     * removed.
     */
    public File getImageCacheDir() {
        
        return getCacheDir(CacheConstants.DEFAULT_IMAGE_CACHE_DIR);
    }

    public File getImageFileForKey(String originalUrl) {
        
        File dir = getImageCacheDir();
        if (dir == null) {
            
            return dir;
        } else {
            
            String md5Key = FileUtils.getFilenameForKey(originalUrl, IMAGE_FILE_EXT);
            return new File(dir, md5Key);
        }
    }

    @Override
    public CacheReturnData loadLocalData(final DataRequest request) {
        
        CacheReturnData returnData = new CacheReturnData();
        
        HttpLog.debug(request, "use ImageCacheListener to read data");

        Bitmap bm = null;
        
        // 尝试从sd卡缓存加载
        String cacheKey = request.getCacheKey();
        // Lookups use the request's cache key, not its URL, matching the key that saveBitmap wrote
        // under.
        if (StringUtils.isBlank(cacheKey)) {
            
            HttpLog.debug("cacheKey is blank!!!");
        } else {
        
            File cacheFile = this.getFileForKey(cacheKey);
            if (cacheFile != null) {
            
                if (cacheFile.exists()) {
                    
                    bm = ImageUtils.getBitmapFromFile(cacheFile);
                    if (bm != null) {
                        
                        HttpLog.debug("get bitmap from local");
                    } else {
                    
                        HttpLog.debug("no bitmap in local");
                    }
                } else {
                
                    HttpLog.debug("no bitmap in local");
                }
            }
        }
            
        if (null == bm) {

            HttpLog.debug(request, "no cache, getting from net");
            returnData.setSuccess(false);
        } else {
            
            HttpLog.debug(request, "data get from cache success");
            returnData.setData(bm);
            returnData.setSuccess(true);
            // Marks the data as a decoded Bitmap rather than the NetworkResponse that DefaultCache
            // returns.
            returnData.setOriginalData(false);
        }
        
        return returnData;
    }

    @Override
    public void reduceSizeIfRequired() {

        if (reducing.compareAndSet(false, true)) {

            try {

                if ( null == this.mCacheDirectory) {

                    return;
                }

                // 重新刷新缓存文件
                File[] cacheFiles = this.mCacheDirectory.listFiles();

                if (null == cacheFiles) {

                    return;
                }

                // The cache size is the sum of file lengths; every file in the directory counts,
                // whatever its suffix.
                int cacheSize = 0;
                for (int i = 0; i < cacheFiles.length; ++i) {

                    cacheSize += cacheFiles[i].length();
                }
                HttpLog.debug("current image cache size is : " + cacheSize);

                // 两个条件中只要满足一个，就进行清除
                if (cacheSize > IMAGE_CACHE_SIZE || 10 * CacheConstants.MB > getAvailableStorageBytes()) {

                    // Example: 120 MB cached gives a target of about 48 MB, i.e. 40% of the bytes
                    // plus one. When low free space alone triggers the trim, the same 40% of
                    // whatever is cached is removed.
                    int toRemove = (int) (cacheSize * RATE_TO_REMOVE_WHEN_OVER_MAX + 1);

                    Arrays.sort(cacheFiles, new FileLastModifySort());

                    // 移除旧缓存
                    int removedBytes = 0;
                    for (int i = 0; i < cacheFiles.length; ++i) {

                        // 在此认为文件大小能够代替内存的数据组织大小
                        int fileSize = (int) cacheFiles[i].length();
                        long modifiedTime = cacheFiles[i].lastModified();
                        // Bytes count only when the delete succeeds; the loop still ends at the
                        // end of the array, so files that cannot be deleted are skipped rather
                        // than retried.
                        if (cacheFiles[i].delete()) {

                            // 删除成功才代表处置了。防止文件无法删除卡死的循环。
                            removedBytes += fileSize;
                            HttpLog.debug("file removed, lastModify time is:" + modifiedTime);
                        }
                        // Checked after each file, so removal stops at the first file that reaches
                        // the target, and a little more than toRemove may be freed.
                        if (removedBytes >= toRemove) {

                            break;
                        }
                    }
                }
            } finally {

                reducing.set(false);
            }
        }
    }

    @Override
    public void saveData(DataRequest request, NetworkResponse networkResponse) {

        // 存入文件系统
        reduceSizeIfRequired();

        // 读取解析后的数据
        Object filterData = networkResponse.getParsedData();
        
        // Only Bitmap parsed data is saved; this cache ignores other responses, though the trim
        // above still runs.
        if ((filterData != null) && (filterData instanceof Bitmap)) {
        
            saveBitmap((Bitmap) filterData, request.getCacheKey());
        }
    }
}
