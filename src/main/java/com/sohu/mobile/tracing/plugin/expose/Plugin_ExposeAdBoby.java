/*
 * A plain enum with no fields; ordinals follow the declaration order shown.
 */
package com.sohu.mobile.tracing.plugin.expose;

/**
 * Which kind of ad a tracking record belongs to: the opening, image-text display, pause (PAD) or
 * pre-roll (OAD) ads.
 */
public enum Plugin_ExposeAdBoby {
	OPEN, DISPLAY, PAD, OAD
}
