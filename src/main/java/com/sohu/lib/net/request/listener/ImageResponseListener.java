/*
 * Callbacks for an image load: the bitmap with a from-cache flag, or a bare failure.
 */
package com.sohu.lib.net.request.listener;

import android.graphics.Bitmap;

public abstract interface ImageResponseListener
{
  public abstract void onSuccess(Bitmap bitmap, boolean isCached);

  public abstract void onFailure();
}
