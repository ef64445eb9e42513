/*
 * Turns integer message codes posted to this Handler into ad lifecycle events and passes each one
 * to the owning AdsManager's dispatchEvent on the thread of the Looper given at construction.
 * Codes 1 to 6, 8 and 9 each map to one event, and any other code, such as 7, is silently dropped.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.tv.news.ads.sdk.model.emu.AdEventType;

/**
 * 通知处理器。
 * 
 */
class AdEventHandler extends Handler
{
    final AdsManager manager;

    /**
     * The looper decides which thread dispatchEvent runs on, so listeners are called on that
     * thread and not on the one that sent the message.
     */
    AdEventHandler(AdsManager adsManager, Looper looper)
    {
        super(looper);
        manager = adsManager;
    }

    @Override
    public void handleMessage(final Message msg)
    {
        switch(msg.what)
        {
        case 1:
        {
            manager.dispatchEvent(AdEventType.LOADED);
            break;
        }

        case 2:
        {
            manager.dispatchEvent(AdEventType.STARTED);
            break;
        }

        case 3:
        {
            manager.dispatchEvent(AdEventType.END);
            break;
        }

        case 4:
        {
            manager.dispatchEvent(AdEventType.ALL_ADS_COMPLETED);
            break;
        }

        case 5:
        {
            manager.dispatchEvent(AdEventType.PLAYTIMEOUT);
            break;
        }

        // pause
        case 8:
        {
            manager.dispatchEvent(AdEventType.PAUSED);
            break;
        }

        case 9:
        {
            manager.dispatchEvent(AdEventType.RESUMED);
            break;
        }

        case 6:
        {
            manager.dispatchEvent(AdEventType.ERROR);
            break;
        }

        }
    }
}
