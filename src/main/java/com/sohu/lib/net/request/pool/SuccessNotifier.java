/*
 * Runnable posted to the UI thread that hands the parsed data and the from-cache flag to the
 * wrapper's listener. If the request was cancelled before this runs, the listener gets onCancelled
 * instead of onSuccess, so cancelling before delivery suppresses the data. A null listener is
 * skipped.
 */
package com.sohu.lib.net.request.pool;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.request.listener.DataResponseListener;

final class SuccessNotifier
  implements Runnable
{
  private final RequestWrapper wrapper;
  private final Object data;
  private final boolean isCached;

  SuccessNotifier(DataRequestPool pool, RequestWrapper wrapper, Object data, boolean isCached)
  {
    this.wrapper = wrapper;
    this.data = data;
    this.isCached = isCached;
  }

  public final void run()
  {
    DataRequest request = this.wrapper.getRequest();
    DataResponseListener listener = this.wrapper.getResponseListener();
    if (listener != null)
    {
      if ((request != null) && (request.isCanceled()))
      {
        listener.onCancelled();
        return;
      }
      listener.onSuccess(this.data, this.isCached);
    }
  }
}
