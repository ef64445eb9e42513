/*
 * Exposes partner values as statics: apiKey, plat and subPartner as public fields, and partner
 * only through its getter.
 */
package com.valsaro.player.config;

/**
 * The player's partner settings; nothing in this code sets them, so they stay empty.
 */
public class PlayerConfig {
    public static String apiKey = "";
    public static String plat = "";
    public static String subPartner = "";
    private static String partner = "";

    public static String getPartner() {
        return partner;
    }
}
