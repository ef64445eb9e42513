package stubs;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The README's start command: runs the app's start (the Application named in the manifest) under Robolectric,
 * with the stand-in server running, and prints what the start did: the log lines and the requests it sent.
 * Not one of the tests: surefire runs it only when asked for with -Dtest=AppStart.
 */
@RunWith(StubServerRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(getMainLooper()).idle();
        Thread.sleep(2000);
        shadowOf(getMainLooper()).idle();
        System.out.println("== started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("== log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " (" + item.throwable + ")"));
        }
        System.out.println("== requests to the stand-in server:");
        for (String hit : StubServer.hits()) {
            System.out.println("  " + hit);
        }
    }
}
