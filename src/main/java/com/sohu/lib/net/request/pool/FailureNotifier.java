package com.sohu.lib.net.request.pool;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.util.ErrorType;

/**
 * Mirrors SuccessNotifier for errors. A request canceled before this runs gets onCancelled, not
 * onFailure. With no listener nothing happens.
 */
final class FailureNotifier
  implements Runnable
{
  private final ErrorType errorType;
  private final RequestWrapper wrapper;

  FailureNotifier(DataRequestPool paramDataRequestPool, RequestWrapper paramRequestWrapper, ErrorType paramErrorType)
  {
    this.wrapper = paramRequestWrapper;
    this.errorType = paramErrorType;
  }

  public final void run()
  {
    DataRequest localDataRequest = this.wrapper.getRequest();
    DataResponseListener localDataResponseListener = this.wrapper.getResponseListener();
    if (localDataResponseListener != null)
    {
      if ((localDataRequest != null) && (localDataRequest.isCanceled()))
      {
        localDataResponseListener.onCancelled();
        return;
      }
      localDataResponseListener.onFailure(this.errorType);
    }
  }
}
