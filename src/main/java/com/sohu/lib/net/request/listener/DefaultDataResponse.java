/*
 * Base listener whose onCancelled does nothing, so subclasses only supply onSuccess and onFailure.
 */
package com.sohu.lib.net.request.listener;

public abstract class DefaultDataResponse implements DataResponseListener {
	public void onCancelled() {

	}
}
