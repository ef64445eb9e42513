/*
 * Base class for statistic kinds: subclasses supply the parameter map and say whether they are
 * enabled and deferred, and the shared helpers read device values.
 */
package com.valsaro.player.statistic;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valsaro.player.base.AppContext;
import com.valsaro.player.base.PlayerInfo;

import java.util.Map;

/**
 * One kind of statistic: its type code and the parameters it reports.
 */
public abstract class StatisticBase {
    /**
     * Set by subclasses; this class never assigns it.
     */
    protected int statisticType;

    public abstract Map<String, String> buildParams();

    public abstract boolean isEnabled();

    public abstract boolean isDeferred();

    protected String getUid() {
        return PlayerInfo.getInstance().uid;
    }

    /**
     * "1" when a ready SIM card is in, else "0".
     */
    protected String getSim() {
        Context context = AppContext.getContext();
        // With no context or no telephony service the SIM is reported as "0", the same as a card
        // that is absent, locked or not ready.
        TelephonyManager tm = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? "1" : "0";
    }

    /**
     * The device's manufacturer.
     */
    protected String getMfo() {
        return Build.MANUFACTURER;
    }
}
