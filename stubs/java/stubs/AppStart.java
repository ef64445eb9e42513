package stubs;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The README's start command: runs the app's start (the Application named in the manifest) under Robolectric,
 * with the stand-in server running, then plays the host's part for the services that the start asks for
 * (each started service intent is resolved through the manifest and run), and prints what the start did: the
 * services run, the log lines and the requests sent to the stand-in server.
 * Not one of the tests: surefire runs it only when asked for with -Dtest=AppStart.
 */
@RunWith(StubServerRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        settle();
        System.out.println("== started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        for (int run = 1; run <= 20; run++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                break;
            }
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                System.out.println("== not in the manifest: " + intent);
                continue;
            }
            System.out.println("== service run: " + info.serviceInfo.name + " for " + intent);
            Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, run);
            settle();
        }
        System.out.println("== log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " (" + item.throwable + ")"));
        }
        System.out.println("== requests to the stand-in server:");
        for (String hit : StubServer.hits()) {
            System.out.println("  " + hit);
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }
}
