/*
 * File helpers for recursive deletion, free-space queries and copying a stream to a file. copyFile
 * opens the source and delegates to copyToFile, which prepares the destination through mkdirs and
 * syncs the written data before closing. Failures surface differently: copyFile returns false,
 * copyToFile throws IOException, and deleteRecyle ignores delete results.
 */
package com.sohu.android.plugin.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 文件辅助类
 */
public class FileUtils {

    /**
     * <p>
     * 删除文件或文件夹
     * 
     * @param file 需要删除的文件或文件夹
     */
    public static void deleteRecyle(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; listFiles
        // returns null on an I/O error, and then only the final delete is attempted.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecyle(f);
                }
            }
        }
        // The boolean result is ignored, so a failed deletion goes unreported.
        file.delete();
    }

    public static boolean isExternalMediaMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableSpace(String path) {
        StatFs statFs = new StatFs(path);
        long blocks = 0;
        long blockSize = 0;
        // getAvailableBytes exists from API 18. Older levels multiply block size by available
        // blocks, e.g. 4096 bytes × 1000 blocks = 4096000 bytes.
        if (Build.VERSION.SDK_INT >= 18) {
            return statFs.getAvailableBytes();
        } else {
            blockSize = statFs.getBlockSize();
            blocks = statFs.getAvailableBlocks();
        }
        return blockSize * blocks;
    }

    public static long getInternalAvailableSpace() {
        return getAvailableSpace(Environment.getDataDirectory().getAbsolutePath());
    }

    public static long getExternalAvailableSpace() {
        // Returns 0 without querying when external storage is not mounted read-write.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return getAvailableSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static boolean mkdirs(String dir) {
        return mkdirs(new File(dir));
    }

    /**
     * A regular file at the path is deleted so the directory can take its place; the result is
     * true only when mkdirs created it now, so an existing directory yields false.
     */
    public static boolean mkdirs(File dir) {
        boolean isCreateDir = false;
        if (!dir.isDirectory()) {
            dir.delete();
            isCreateDir = dir.mkdirs();
        }
        return isCreateDir;
    }

    public static boolean copyFile(File src, File dst) {
        try {
            // The input stream is closed in finally even when copying throws; any IOException from
            // opening, copying or closing becomes false.
            InputStream in = new FileInputStream(src);
            try {
                copyToFile(in, dst);
                return true;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyToFile(InputStream inputStream, File file) throws IOException {
        copyToFile(inputStream, file, false);
    }

    public static void copyToFile(InputStream inputStream, File file, boolean append) throws IOException {
        // When not appending, an existing destination is deleted, and its parent already exists;
        // in every other case the parent directories are created first.
        if (!append && file.exists()) {
            file.delete();
        } else {
            mkdirs(file.getParentFile());
        }

        FileOutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop; a zero-byte read just loops
            // again.
            while ((bytesRead = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            out.flush();
            try {
                // sync pushes the written bytes to the storage device before close, and a failure
                // here is ignored so close still runs.
                out.getFD().sync();
            } catch (IOException e) {
            }
            out.close();
        }
    }
}
