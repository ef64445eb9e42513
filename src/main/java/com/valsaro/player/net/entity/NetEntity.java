/*
 * Carries only a url mode, which defaults to 0 and is read through its getter.
 */
package com.valsaro.player.net.entity;

/**
 * A play address; url mode 1 is the carrier's free-flow address.
 */
public class NetEntity {
    private int urlMode;

    public int getUrlMode() {
        return urlMode;
    }
}
