/*
 * Installs itself as the process-wide default handler when it is built, keeping the handler it
 * replaces. On a crash it writes a text report and then passes the exception along. The other
 * public methods serve the reporter: they find the crash folder, list the trace files, read one as
 * UTF-8 text and delete the files that were sent. Saving and handing on are kept apart, so a
 * failure while writing never stops the previous handler from running.
 */
package com.sohu.android.plugin.crash;

import android.content.Context;
import android.os.Build;

import com.sohu.android.plugin.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Keeps one trace file for each uncaught exception (in the app's files folder, under "crash") and then
 * hands the exception on to the handler that was installed before. CrashReporter posts the files at the
 * next start.
 */
public class CrashCollector implements Thread.UncaughtExceptionHandler {
    private static final String CRASH_DIR = "crash";
    private static final String TRACE_SUFFIX = ".stacktrace";

    private final Context mContext;
    private final String mClientId;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashCollector(Context context, String clientId) {
        // The application context keeps this process-long handler from holding an activity; the
        // given context is the fallback when there is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mClientId = clientId;
        // Read before it is replaced, so the chain to the previous handler is kept; building two
        // collectors chains them, the second handing on to the first.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catches Throwable, so that even an error while saving, such as a full disk, still lets
        // the exception reach the previous handler.
        try {
            saveCrashLog(thread, ex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With no earlier handler, the exception stops here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
        StringWriter trace = new StringWriter();
        PrintWriter writer = new PrintWriter(trace);
        // Header lines come first, then a blank line, then the stack trace with its causes.
        writer.println("Crash Report (" + new Date() + ")");
        writer.println("cid: " + mClientId);
        writer.println("package: " + mContext.getPackageName());
        writer.println("model: " + Build.MODEL + ", android " + Build.VERSION.RELEASE);
        writer.println("thread: " + thread.getName());
        writer.println();
        ex.printStackTrace(writer);
        writer.flush();

        File dir = getCrashLogDir();
        // The result of mkdirs is not checked; if the folder is missing, FileOutputStream throws
        // and uncaughtException catches it.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // The name is the time in milliseconds, a dash, the thread id and the suffix, e.g.
        // 12345-1.stacktrace.
        File file = new File(dir, System.currentTimeMillis() + "-" + thread.getId() + TRACE_SUFFIX);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(trace.toString().getBytes("UTF-8"));
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public File getCrashLogDir() {
        return new File(mContext.getFilesDir(), CRASH_DIR);
    }

    public File[] locateCrashLogFiles(File dir) {
        // Returns null when dir does not exist or cannot be read, and an empty array when it holds
        // no trace files.
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Only regular files that end in .stacktrace count, so other files in the folder
                // are ignored.
                return file.isFile() && file.getName().endsWith(TRACE_SUFFIX);
            }
        });
    }

    /**
     * Failed deletes are ignored, so those files are listed again on the next pass.
     */
    public void deleteFiles(File[] files) {
        for (File file : files) {
            file.delete();
        }
    }

    public String readFileAsString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Stops at end of file, where read returns -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
