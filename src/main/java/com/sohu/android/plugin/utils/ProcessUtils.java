/*
 * Records, once per process, the current process name from /proc/<pid>/cmdline and whether it
 * equals the package name, which marks the main process. init must run before the getters, which
 * otherwise return null and false. Later init calls do nothing because processName is already set.
 */
package com.sohu.android.plugin.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class ProcessUtils {

    private static String processName;
    private static boolean mainProcess;

    public static void init(Context context) {
        // The defaults, package name and main process, are set before reading, so a failed read
        // leaves the process treated as the main one.
        if (processName == null) {
            String mainPName = context.getPackageName();
            mainProcess = true;
            processName = mainPName;
            String cmdlineFile = String.format(Locale.US, "/proc/%d/cmdline", android.os.Process.myPid());
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(cmdlineFile));
                String line = reader.readLine();
                // cmdline is NUL-padded, and trim removes characters at or below space, including
                // NUL. "com.app:remote\0" becomes "com.app:remote". An empty file keeps the defaults.
                if (line != null) {
                    processName = line.trim();
                }
                // A name such as "com.app:remote" differs from "com.app" and marks a secondary
                // process.
                if (!mainPName.equals(processName)) {
                    mainProcess = false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    public static String getProcessName() {
        return processName;
    }
}
