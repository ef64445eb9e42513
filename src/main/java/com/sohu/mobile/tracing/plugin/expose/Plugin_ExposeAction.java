/*
 * Declaration order sets each ordinal, and reordering the constants changes it.
 */
package com.sohu.mobile.tracing.plugin.expose;

/**
 * What a tracking record reports: a load, a show, a click or a video play.
 */
public enum Plugin_ExposeAction {
	EXPOSE_LOAD, EXPOSE_SHOW, EXPOSE_CLICK, EXPOSE_VP
}
