/*
 * Six plain constants with no fields; ordinals follow the declaration order shown.
 */
package com.sohu.mobile.tracing.plugin.expose;

/**
 * Where a tracking URL came from; MIAOZHEN and ADMASTER go to those SDKs, the others are sent by
 * the upload queue.
 */
public enum Plugin_VastTag {
	VAST_IMPRESSION, VAST_COMPLETE, DISPLAY, SOHUSDK, ADMASTER, MIAOZHEN
}
