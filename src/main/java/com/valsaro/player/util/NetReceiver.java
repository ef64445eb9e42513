/*
 * Receives connectivity-change broadcasts and tells registered listeners when an active, available
 * network exists. One shared instance is created lazily by getInstance. Listeners are added to and
 * removed from that instance and kept in a list without duplicates. Listeners get update calls in
 * registration order, and losing the connection sends no update.
 */
package com.valsaro.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valsaro.player.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class NetReceiver extends BroadcastReceiver {

    // 监听网络变化
    private static final String TAG = NetReceiver.class.getSimpleName();
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private static NetReceiver instance = null;
    private List<NetChangeListener> listeners = new ArrayList<NetChangeListener>();

    private NetReceiver() {
    }

    /**
     * Checks twice, with the second check under the class lock, so concurrent first callers still
     * end up with one instance.
     */
    public static NetReceiver getInstance() {
        if (peekInstance() == null) {
            synchronized (NetReceiver.class) {
                if (peekInstance() == null) {
                    setInstance(new NetReceiver());
                }
            }
        }

        return peekInstance();
    }

    /**
     * Replaces the shared instance outright; listeners registered on the previous instance stay
     * with it and are not carried over.
     */
    public static void setInstance(NetReceiver instance) {
        NetReceiver.instance = instance;
    }

    public static NetReceiver peekInstance() {
        return instance;
    }

    public void addListener(NetChangeListener listener) {
        // Uses equals through contains, so adding the same listener twice keeps a single entry.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(NetChangeListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e(TAG, "onReceive==============================onReceive");
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 获得网络连接服务
            connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();

            // Listeners are called only when a usable network exists; a disconnect produces no
            // callback.
            if (networkInfo != null && networkInfo.isAvailable()) {
                for (int i = 0; i < listeners.size(); i++) {
                    NetChangeListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.update();
                    }
                }
            }
        }
    }

    /**
     * update carries no data, so listeners must query the network state themselves.
     */
    public interface NetChangeListener {
        void update();
    }
}
