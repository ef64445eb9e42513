/*
 * Runnable posted to the UI thread that tells a listener its request was cancelled; a null
 * listener is ignored.
 */
package com.sohu.lib.net.request.pool;

import com.sohu.lib.net.request.listener.DataResponseListener;

final class CancelNotifier
  implements Runnable
{
  private final DataResponseListener listener;

  CancelNotifier(DataRequestPool pool, DataResponseListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    if (this.listener != null)
      this.listener.onCancelled();
  }
}
