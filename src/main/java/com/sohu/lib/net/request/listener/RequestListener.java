/*
 * Callback invoked with a DataRequest once it finishes.
 */
package com.sohu.lib.net.request.listener;

import com.sohu.lib.net.request.DataRequest;

public abstract interface RequestListener
{
  public abstract void finish(DataRequest request);
}
