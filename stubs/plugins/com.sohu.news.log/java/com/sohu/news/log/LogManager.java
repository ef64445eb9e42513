/*
 * Keeps log lines with their types under the instance lock; saveLogNow copies and clears both
 * lists, then posts each line by POST to SERVER plus its type on a new thread.
 */
package com.sohu.news.log;

import com.sohu.android.plugin.log.collector.api.ILogCollect;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the log plugin (com.sohu.news.log): keeps log lines per type and posts them, one per line, to
 * the stand-in log server (http://log-server.example/log?type=N).
 */
public class LogManager implements ILogCollect {

    static final String SERVER = "http://log-server.example/log?type=";

    private final List<String> lines = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();

    @Override
    public void initLog(int type) {
    }

    @Override
    public synchronized void addLog(int type, String logStr) {
        types.add(type);
        lines.add(logStr);
    }

    @Override
    public void addLogAndPostNow(int type, String logStr) {
        addLog(type, logStr);
        saveLogNow();
    }

    /** Posts the lines kept so far, one request each, on a thread of its own. */
    @Override
    public void saveLogNow() {
        final List<String> postLines;
        final List<Integer> postTypes;
        synchronized (this) {
            postLines = new ArrayList<String>(lines);
            postTypes = new ArrayList<Integer>(types);
            lines.clear();
            types.clear();
        }
        if (postLines.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < postLines.size(); i++) {
                    post(postTypes.get(i), postLines.get(i));
                }
            }
        }, "LogManager").start();
    }

    private static void post(int type, String line) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + type).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write((line + "\n").getBytes("UTF-8"));
            out.close();
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
