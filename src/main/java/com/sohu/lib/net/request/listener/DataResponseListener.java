/*
 * Outcome callbacks for a data request: cancelled, succeeded with data and a cache flag, or
 * failed.
 */
package com.sohu.lib.net.request.listener;

import com.sohu.lib.net.util.ErrorType;

public abstract interface DataResponseListener
{
  public abstract void onCancelled();

  public abstract void onSuccess(Object data, boolean isCached);

  public abstract void onFailure(ErrorType error);
}
