/*
 * A checked exception that carries only its message; IDisplayLoader declares it.
 */
package com.sohu.tv.news.ads.sdk.exception;

/**
 * Thrown to the host app for a request it cannot make (no callback, no parameters).
 */
public class SdkException extends Exception {

	public SdkException(String message) {
		super(message);
	}
}
