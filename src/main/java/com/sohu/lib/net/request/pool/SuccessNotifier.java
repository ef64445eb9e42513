package com.sohu.lib.net.request.pool;

import com.sohu.lib.net.request.DataRequest;
import com.sohu.lib.net.request.RequestWrapper;
import com.sohu.lib.net.request.listener.DataResponseListener;

/**
 * Runs on the UI thread and checks cancellation again there. A request canceled after its result
 * was posted gets onCancelled instead of onSuccess. With no listener nothing happens.
 */
final class SuccessNotifier
  implements Runnable
{
  private final RequestWrapper wrapper;
  private final Object data;
  private final boolean original;

  SuccessNotifier(DataRequestPool paramDataRequestPool, RequestWrapper paramRequestWrapper, Object paramObject, boolean paramBoolean)
  {
    this.wrapper = paramRequestWrapper;
    this.data = paramObject;
    this.original = paramBoolean;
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
      localDataResponseListener.onSuccess(this.data, this.original);
    }
  }
}
