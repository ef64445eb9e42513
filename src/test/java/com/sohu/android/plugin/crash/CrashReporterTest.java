/*
 * Runs under StubServerRunner, whose stub server collects posted crash reports, which
 * PluginPaths.crashReports returns. The test installs CrashReporter over a recording default
 * handler and crashes a thread. It checks the trace file kept by CrashCollector, then initialises
 * again and waits for the report to be posted and the trace directory to empty. The original
 * default handler is restored in finally so later tests aren't affected.
 */
package com.sohu.android.plugin.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.PluginPaths;
import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class CrashReporterTest {

    @Test
    public void traceWrittenAtCrashIsPostedAtNextStartThenRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
        // Installed before init, so the reporter's handler has an earlier handler to pass
        // exceptions on to. Exactly one recorded entry shows it passed the crash on once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            CrashReporter.setCid("cid-7");
            CrashReporter.init(app, "news");
            Thread.sleep(300);
            // A unique marker picks out this crash among trace files and posted reports.
            final String marker = "boom-" + System.nanoTime();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException(marker);
            });
            crashing.start();
            crashing.join();

            assertEquals(1, handedOn.size());
            assertEquals(marker, handedOn.get(0).getMessage());
            CrashCollector collector = new CrashReporter().getCrashCollector();
            File[] traces = collector.locateCrashLogFiles(collector.getCrashLogDir());
            assertEquals(1, traces.length);
            assertTrue(collector.readFileAsString(traces[0]).contains(marker));

            // The second init plays the part of the next start, when stored traces are posted.
            CrashReporter.init(app, "news");
            String report = null;
            // Up to 100 polls of 50 ms, about 5 s, for a posted report that contains the marker.
            for (int i = 0; i < 100 && report == null; i++) {
                Thread.sleep(50);
                for (String posted : PluginPaths.crashReports()) {
                    if (posted.contains(marker)) {
                        report = posted;
                    }
                }
            }
            // The report is used as the failure message, so a mismatch shows what was actually
            // posted.
            assertTrue(report, report.startsWith("p1=cid-7&gid=02ffff1106"));
            assertTrue(report, report.contains("&pid=news&apiVersion=29\n"));
            assertTrue(report.contains("at " + getClass().getName()));
            // Deletion follows the post, so this waits up to about 2 s for the directory to empty.
            for (int i = 0; i < 40 && collector.getCrashLogDir().list().length > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, collector.getCrashLogDir().list().length);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
