/*
 * Decides whether a request counts as free traffic. It returns true for a null entity, or when the
 * URL mode is 1 and the app's free-flow config is enabled, and false otherwise.
 */
package com.valsaro.player.util;

import com.valsaro.player.base.AppContext;
import com.valsaro.player.net.entity.NetEntity;

/**
 * 判断运营商与用户订购信息，当前流量是否可用
 */
public class TrafficUtils {

    public static boolean isFreeFlow(NetEntity netEntity) {
        if (netEntity == null) {
            return true;
        }
        if (netEntity.getUrlMode() == 1) {
            if (AppContext.getApp().getFreeFlowConfig().isEnabled()) {
                return true;
            }
        }
        return false;
    }
}
