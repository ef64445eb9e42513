/*
 * Performs the SDK's one-time setup on the background thread that SdkFactory.prepare starts. It
 * holds the SdkFactory instance's monitor for the whole run, so SdkFactory's synchronized methods
 * block until it finishes; notifyAll then wakes any caller waiting on that object. Setup
 * initializes utilities, preferences, upload, config and tracking, and it retries failed tracking
 * uploads. SdkFactory.initialized is set only if every step before it completes without an
 * exception.
 */
package com.sohu.tv.news.ads.sdk;

import android.content.Context;
import android.os.Environment;

import com.sohu.mobile.tracing.plugin.TrackingManager;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.task.ConfigManager;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;
import com.sohu.tv.news.ads.sdk.parser.SwitchPrefs;
import com.sohu.tv.news.ads.sdk.res.Const;
import com.sohu.upload.UploadManager;

import java.io.File;

class PrepareTask implements Runnable {
    final SdkFactory factory;
    final Context context;
    final long startTime;

    PrepareTask(SdkFactory factory, Context context, long startTime) {
        this.factory = factory;
        this.context = context;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        synchronized (SdkFactory.instance) {
            try {
                SdkUtils.init(context);
                SwitchPrefs.init(context);
                UploadManager.init(context);
                // SdkUtils is initialized first, above, before getConfigParam is read here to
                // configure ConfigManager.
                ConfigManager.getInstance().init(context, SdkUtils.getConfigParam());
                ConfigManager.getInstance().refresh(context);
                TrackingManager.getInstance().init(context);
                TrackingManager.getInstance().setVersion(
                        "5.3.17"
                );
                TrackingManager.getInstance().uploadFaile();
                // Logging stays on only when the debug marker file exists
                File workingDir = Environment.getExternalStorageDirectory();
                File f = new File(workingDir, "debug9.txt");
                if (!f.exists()) {
                    Logger.disable();
                    TrackingManager.getInstance().closeLog();
                }
                if ("news".equals(Const.APPID)) {
                    UploadManager.setLocationEnabled(true);
                }
                SdkFactory.initialized = true;
                Logger.print("sdk prepare结束 in thread======Adverst SDK For News Version:5.3.17"
                        + "   time="
                        + (System.currentTimeMillis() - startTime)
                );
            } catch (Exception e) {
                Logger.print("sdk prepare Exception in thread======" + e.getMessage());
            }
            // This runs whether or not setup threw, so waiters in SdkFactory wake even after a
            // failure, but they then find initialized still false.
            SdkFactory.instance.notifyAll();
        }
    }
}
