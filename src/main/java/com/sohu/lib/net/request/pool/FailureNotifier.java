/*
 * Runnable posted to the UI thread that reports a failure, with the stored ErrorType, to the
 * wrapper's listener. If the request was cancelled by the time it runs, onCancelled is called
 * instead. A null listener gets nothing.
 */
package com.sohu.lib.net.request.pool;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.util.ErrorType;

final class FailureNotifier
  implements Runnable
{
  private final ErrorType errorType;
  private final RequestWrapper wrapper;

  FailureNotifier(DataRequestPool pool, RequestWrapper wrapper, ErrorType errorType)
  {
    this.wrapper = wrapper;
    this.errorType = errorType;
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
      listener.onFailure(this.errorType);
    }
  }
}
