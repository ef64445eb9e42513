/*
 * Builds the ordered parameter map sent with a network statistic report. It mixes fixed config
 * values, device details from PlayerInfo, and connection facts read from the system when
 * buildParams runs. getUnitType, getNetType and getNetName turn raw device and network state into
 * the short string forms the map carries. isEnabled always returns true and isDeferred always
 * returns false.
 */
package com.valsaro.player.statistic.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valsaro.player.base.AppContext;
import com.valsaro.player.base.PlayerInfo;
import com.valsaro.player.config.PlayerConfig;
import com.valsaro.player.statistic.StatisticBase;
import com.valsaro.player.util.NetworkUtils2;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class NetworkParams extends StatisticBase {

    public NetworkParams() {
        statisticType = 3;
    }

    @Override
    public Map<String, String> buildParams() {
        // LinkedHashMap keeps insertion order, so parameters come out in exactly the order they
        // are put below.
        Map<String, String> baseParams = new LinkedHashMap<String, String>();
        baseParams.put("api_key", PlayerConfig.apiKey);
        baseParams.put("poid", "16");
        baseParams.put("plat", PlayerConfig.plat);
        baseParams.put("sver", PlayerInfo.getInstance().softwareVersion);
        baseParams.put("partner", PlayerConfig.getPartner());
        baseParams.put("sysver", PlayerInfo.getInstance().systemVersion);
        baseParams.put("uid", getUid());
        // Appending "" turns the int gen type into its decimal string.
        baseParams.put("gentype", PlayerInfo.getInstance().getGenType() + "");
        baseParams.put("nettype", getNetType());
        baseParams.put("netname", getNetName());
        baseParams.put("pid", PlayerInfo.getInstance().pid);
        baseParams.put("unittype", getUnitType());
        baseParams.put("sim", getSim());
        baseParams.put("mfo", getMfo());
        baseParams.put("subpartner", PlayerConfig.subPartner);
        baseParams.put("tkey", PlayerInfo.getInstance().getTkey());
        return baseParams;
    }
    
    /**
     * Removes every space from the unit type, so "Model X 2" becomes "ModelX2"; a null or empty
     * value becomes "".
     */
    private String getUnitType() {
        String unitType = PlayerInfo.getInstance().unitType;
        if (!TextUtils.isEmpty(unitType)) {
            unitType = unitType.replaceAll(" ", "");
        }else {
            unitType = "";
        }
        return unitType;
    }
    
    private String getNetType() {
        // Only WIFI maps to "1"; every other result, including NONE and UNKNOWN, maps to "2".
        return NetworkUtils2.getNetworkTypeDetail(AppContext.getContext()) != NetworkUtils2.WIFI ? "2" : "1";
    }

    /**
     * Returns "None" only when there is no app context. It returns "WiFi" when there is no
     * ConnectivityManager, no mobile entry, or empty extra info. Otherwise it returns the mobile
     * entry's extra info in lower case.
     */
    private String getNetName() {
        String result = "None";
        if (AppContext.getContext() == null) {
            result = "None";
        } else {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                result = "WiFi";
            } else {
                // Reads the mobile network entry, not the active network, so an APN name can be
                // returned even while WiFi is in use.
                NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null) {
                    String extraInfo = info.getExtraInfo();
                    if (!TextUtils.isEmpty(extraInfo)) {
                        // Locale.US keeps lower-casing independent of the device language.
                        result = extraInfo.toLowerCase(Locale.US); 
                    } else {
                        result = "WiFi";
                    }
                } else {
                    result = "WiFi";
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isDeferred() {
        return false;
    }

}
