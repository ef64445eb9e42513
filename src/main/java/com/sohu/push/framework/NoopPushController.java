/*
 * Controller that accepts every push request and only writes a debug line to the log, ignoring the
 * context and any bundle it is given.
 */
package com.sohu.push.framework;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * 
 * Description: 空白操作类，所有操作只输出日志
 * 
 */
public class NoopPushController implements PushController {

    /**
     * Package-private, so only the framework package can create instances.
     */
    NoopPushController(Context context) {
    }

    @Override
    public void startWork(Bundle bundle) {
        Log.d("SOHUPUSH", "startWork do noting");
    }

    @Override
    public void stopWork(Bundle bundle) {
        Log.d("SOHUPUSH", "stopWork do noting");
    }

    @Override
    public void config(Bundle bundle) {
        Log.d("SOHUPUSH", "config do noting");
    }

    @Override
    public void stopWork() {
        Log.d("SOHUPUSH", "stopWork do noting");
    }

}
