/*
 * Works out whether the active connection is a connected non-Wi-Fi network whose APN name matches
 * a known carrier WAP gateway, and if so returns that gateway's address on port 80. The two
 * methods run the same checks in the same order: one returns an Apache HttpHost and the other a
 * java.net.Proxy of type HTTP. Both return null when the context is null, no network is active or
 * connected, the network is Wi-Fi, or the APN name is blank or unknown. Neither keeps any state
 * between calls.
 */
package com.sohu.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;

/**
 * 
 * Wap网络判断，可取得Wap网络代理详细信息
 * 
 *
 */
public class WapApnUtil {

    /**
     * APN names are compared case-insensitively against NetworkInfo.getExtraInfo(), so "CMWAP"
     * also matches this value.
     */
    public static final String CM_WAP = "cmwap";

    // If user is in Unicom 3g wap network.
    public static final String UNI_3G_WAP = "3gwap";

    // If user is in Unicom 2g wap network.
    public static final String UNI_WAP = "uniwap";

    public static final String CT_WAP = "ctwap";

    public static final int DEFAULT_PORT = 80;
    /**
     * Gateway shared by the "cmwap", "uniwap" and "3gwap" APNs.
     */
    public static final String CM_UNI_WAP_PROXY = "10.0.0.172";
    /**
     * Gateway used only for the "ctwap" APN.
     */
    public static final String CT_WAP_PROXY = "10.0.0.200";
         
    public static HttpHost getHttpHost(Context context){
        
        if(context == null){
            return null;
        }

        ConnectivityManager manager;
        manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = manager.getActiveNetworkInfo();
        
        HttpHost host = null;

        // Every connected network type except Wi-Fi goes on to the APN match.
        if (info != null && info.isConnected() && 
                info.getType() != ConnectivityManager.TYPE_WIFI) { // network not wifi
            String extraInfo = info.getExtraInfo();
            // A blank or null APN name skips the match and leaves host null.
            if (StringUtils.isNotBlank(extraInfo)) {
                if (extraInfo.equalsIgnoreCase(CM_WAP)) {
                    host = new HttpHost(CM_UNI_WAP_PROXY, DEFAULT_PORT);
                } else if (extraInfo.equalsIgnoreCase(UNI_WAP) || extraInfo.equalsIgnoreCase(UNI_3G_WAP)) {
                    host = new HttpHost(CM_UNI_WAP_PROXY, DEFAULT_PORT);
                } else if (extraInfo.equalsIgnoreCase(CT_WAP)) {
                    host = new HttpHost(CT_WAP_PROXY, DEFAULT_PORT);
                } 
            }
        } 

        return host;
    }
    
    /**
     * 如果是wap网络，且判定出wap代理，取得代理信息
     */
    public static Proxy getHttpProxy(Context context){
        
        if(context == null){
            return null;
        }

        ConnectivityManager manager;
        manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = manager.getActiveNetworkInfo();
        
        Proxy proxy = null;

        // These checks match getHttpHost, so both methods find a gateway on the same networks.
        if (info != null && info.isConnected() && 
                info.getType() != ConnectivityManager.TYPE_WIFI) { // network not wifi

            
            String extraInfo = info.getExtraInfo();
            if (StringUtils.isNotBlank(extraInfo)) {
                if (extraInfo.equalsIgnoreCase(CM_WAP)) {
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(CM_UNI_WAP_PROXY, DEFAULT_PORT));
                } else if (extraInfo.equalsIgnoreCase(UNI_WAP) || extraInfo.equalsIgnoreCase(UNI_3G_WAP)) {
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(CM_UNI_WAP_PROXY, DEFAULT_PORT));
                } else if (extraInfo.equalsIgnoreCase(CT_WAP)) {
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(CT_WAP_PROXY, DEFAULT_PORT));
                }              
            } 
        } 

        // Null means no WAP gateway was identified for the current connection.
        return proxy;
    }
    
}
