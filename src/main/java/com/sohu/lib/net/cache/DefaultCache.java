/*
 * Caches whole NetworkResponse objects as Java-serialized files named from each request's URL with
 * query string. saveData trims the directory first, stamps the response with a save time and
 * validity interval, and writes it. loadLocalData reads the file back through a class-restricted
 * ObjectInputStream and reports success when the entry is unexpired or the device is offline. The
 * static read and write methods lock on the class, so file access never overlaps across instances,
 * and a static flag lets only one trim run at a time.
 */
package com.sohu.lib.net.cache;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.NetworkResponse;
import com.sohu.lib.net.util.HttpLog;
import com.sohu.lib.utils.FileUtils;
import com.sohu.lib.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 非图片类数据缓存
 * 
 */
public class DefaultCache extends AbstractCache {

    /**
     * Trimming starts when the directory holds more than this many files, counted whatever their
     * suffix.
     */
    public static final int     DATA_CACHE_MAX_COUNT = 200;

    /**
     * Shared by all instances: a caller that finds a trim already in progress skips it rather than
     * waiting.
     */
    private static AtomicBoolean reducing = new AtomicBoolean(false);
    private static String       fileSuffix           = ".dch";

    /**
     * 20 minutes by default; written into each saved response as its valid interval.
     */
    private int expiredTimeInSeconds = 20 * 60;

    /**
     * Names of the only classes readSerObjectFromFile will resolve; any other class in the stream
     * makes the read fail.
     */
    private static final List CACHED_CLASSES = Arrays.asList(new String[] {NetworkResponse.class.getName(),
            HashMap.class.getName(), Collections.emptyMap().getClass().getName(), byte[].class.getName()});

    /**
     * Returns null when the data directory cannot be resolved. Otherwise the name comes from
     * FileUtils.getFilenameForKey over the full URL, so requests that differ only in query string
     * get separate entries.
     */
    private File getCacheFile(final DataRequest request) {

        File sdCacheFile = null;// 获取到cache文件
        File dir = getDataCacheDir();
        if (dir == null) {

            sdCacheFile = null;
        } else {

            sdCacheFile = new File(dir, FileUtils.getFilenameForKey(request.getUrlWithQueryString(), fileSuffix));
            HttpLog.debug(request, "get cache file : " + sdCacheFile.getAbsolutePath());
        }

        return sdCacheFile;
    }

    /**
     * Delegates to the path overload; both lock on the class, as saveSerObjectToFile does.
     */
    public static synchronized Object readSerObjectFromFile(File targetFile) {

        return readSerObjectFromFile(targetFile.getPath());
    }
    
    
    /**
     * 从本地读取Object
     * 
     * @param fileName
     * @return
     */
    public static synchronized Object readSerObjectFromFile(String fileName) {

        FileInputStream fis = null;
        ObjectInputStream is = null;
        Object Obj = null;
        try {

            // 创建ObjectInputStream对象 is，
            // 通过它可以完成反序列化操作
            fis = new FileInputStream(fileName);
            is = new ObjectInputStream(fis) {

                // only a cached response and the types its fields hold are read back
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {

                    // Rejecting here throws InvalidClassException, which the catch below logs, so
                    // the caller gets null just as it would for a missing file.
                    if (!CACHED_CLASSES.contains(desc.getName())) {

                        throw new InvalidClassException(desc.getName(), "not a cached response type");
                    }
                    return super.resolveClass(desc);
                }
            };
            // 得到对象
            Obj = is.readObject();
        } catch (Exception ex) {

            // Any failure, whether a missing file, a bad stream or a rejected class, leaves Obj
            // null.
            HttpLog.debug(ex.getMessage());
        } finally {

            try {

                // Closing the object stream also closes fis; fis is closed on its own only when
                // the object stream was never created.
                if (is != null) {

                    is.close();
                } else if (fis != null) {

                    fis.close();
                }
            } catch (IOException ex) {

                HttpLog.debug(ex.getMessage());
            }
        }

        return Obj;
    }

    public static void removeDataCacheIfOverMaxCount() {
    }

    /**
     * 将Object保存至文件中
     * 
     * @param Obj
     * @param toFile
     */
    public static synchronized void saveSerObjectToFile(Object Obj, File toFile) {

        // A null file means there is no cache directory, so nothing is written and nothing is
        // logged.
        if (null != Obj && null != toFile) {
            
        	FileOutputStream fos = null;
        	ObjectOutputStream out = null;

            try {

                // 创建一个包含对象进行反序列化信息的”object” 数据文件
                // ObjectOutputStream 对象输出流
                fos = new FileOutputStream(toFile);
                out = new ObjectOutputStream(fos);
                out.writeObject(Obj);

            } catch (FileNotFoundException fe) {

                HttpLog.error(fe);
            } catch (IOException ex) {

                HttpLog.debug(ex.getMessage());
            } finally {

                try {

                    if (out != null) {

                        out.close();
                    } else if (fos != null) {

                        fos.close();
                    }
                } catch (IOException ex) {

                    HttpLog.debug(ex.getMessage());
                }
            }
        }
    }

    public DefaultCache() {

        super(CacheConstants.DEFAULT_DATA_CACHE_DIR);
    }

    /**
     * Resolves the DATACACHE directory again on each call instead of using mCacheDirectory, and
     * getCacheDir recreates it if it has been deleted since construction.
     */
    public File getDataCacheDir() {
        
        return getCacheDir(CacheConstants.DEFAULT_DATA_CACHE_DIR);
    }

    @Override
    public CacheReturnData loadLocalData(final DataRequest request) {
        
        CacheReturnData returnData = new CacheReturnData();
        
        HttpLog.debug(request, "use DefaultCacheListener to read data");
        
        File sdCacheFile = getCacheFile(request);
        // No file means no directory, typically because external storage is unavailable.
        if (null == sdCacheFile) {
            
            HttpLog.debug(request, "do not get sd cache file, sd card may be not exists");
            returnData.setSuccess(false);
        } else {
            
            NetworkResponse networkResponse = (NetworkResponse) readSerObjectFromFile(sdCacheFile);
            if (null == networkResponse) {
                
                HttpLog.debug(request, "no cache, getting from net");
                returnData.setSuccess(false);
            } else {
                
                // Offline, the cached response is returned even if expired, since no fresh copy
                // can be fetched.
                if (!NetworkUtils.isOnline(CacheConstants.getContext())) {
                    
                    HttpLog.debug(request, "net is not available");
                    returnData.setData(networkResponse);
                    returnData.setSuccess(true);
                } else if (networkResponse.isExpired()) {
                    
                    // Online and expired: report a miss so the caller refetches; the stale file
                    // stays until it is overwritten or trimmed.
                    HttpLog.debug(request, "data expired, get getting from net");
                    returnData.setSuccess(false);
                } else {
                    
                    HttpLog.debug(request, "data get from cache success");
                    returnData.setData(networkResponse);
                    returnData.setSuccess(true);
                }
            }
        }
        
        return returnData;
    }

    @Override
    public void reduceSizeIfRequired() {

        // compareAndSet lets one thread through; the finally resets the flag even on the early
        // returns.
        if (reducing.compareAndSet(false, true)) {

            try {

                if (null == this.mCacheDirectory) {

                    return;
                }

                // 重新刷新缓存文件
                File[] cacheFiles = this.mCacheDirectory.listFiles();

                if (null == cacheFiles) {

                    return;
                }

                int files = cacheFiles.length;
                HttpLog.debug("current data cache size is : " + files);

                if (files > DATA_CACHE_MAX_COUNT) {

                    // Example: 250 files give toRemove = (int)(250 × 0.4) = 100, and after the
                    // oldest-first sort the 100 least recently modified files are deleted, leaving
                    // 150. Failed deletions still count toward the 100.
                    int toRemove = (int) (files * RATE_TO_REMOVE_WHEN_OVER_MAX);

                    Arrays.sort(cacheFiles, new FileLastModifySort());

                    for (int i = 0; i < toRemove; ++i) {

                        if (i < cacheFiles.length) {

                            cacheFiles[i].delete();
                        }
                    }
                }
            } finally {

                reducing.set(false);
            }
        }
    }

    @Override
    public void saveData(final DataRequest request, NetworkResponse networkResponse) {
        
        HttpLog.debug(request, "save data to cache, expiredTime is " + this.expiredTimeInSeconds + "s");
        // 存入文件系统
        reduceSizeIfRequired();
        
        // The trim has already run, so the entry about to be written is never among the files it
        // removes.
        File sdCacheFile = getCacheFile(request);
        networkResponse.setSaveTime(Calendar.getInstance().getTimeInMillis());
        networkResponse.setValidInterval(this.expiredTimeInSeconds);
        // Clearing parsed data means only the raw response is serialized; it is also cleared on
        // the caller's response object.
        networkResponse.setParsedData(null);
        DefaultCache.saveSerObjectToFile(networkResponse, sdCacheFile);
        HttpLog.debug(request, "data saved");
    }

    public void setExpiredTimeInSeconds(int expiredTimeInSeconds) {

        // Zero or negative values are ignored and the previous interval is kept.
        if (expiredTimeInSeconds > 0) {

            this.expiredTimeInSeconds = expiredTimeInSeconds;
        }
    }
}
