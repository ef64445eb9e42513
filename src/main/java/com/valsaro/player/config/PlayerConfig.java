package com.valsaro.player.config;

/**
 * The player's partner settings, given by the host app; empty until set.
 */
public class PlayerConfig {
    public static String apiKey = "";
    public static String plat = "";
    public static String subPartner = "";
    private static String partner = "";

    public static String getPartner() {
        return partner;
    }

    public static void setPartner(String partner) {
        PlayerConfig.partner = partner;
    }
}
