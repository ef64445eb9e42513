/*
 * Holds one process-wide DataRequestPool and one ImageRequestPool, both created by initialize.
 * Repeated calls keep the existing pools, and the getters return null until initialize has run.
 */
package com.sohu.lib.net.request.pool;

import android.content.Context;

public class RequestPoolFactory
{
  private static DataRequestPool dataPool;
  private static ImageRequestPool imagePool;

  public static DataRequestPool getDataRequestPool()
  {
    return dataPool;
  }

  public static ImageRequestPool getImageRequestPool()
  {
    return imagePool;
  }

  public static synchronized void initialize(Context context)
  {
    if (dataPool == null)
      dataPool = new DataRequestPool(context);
    if (imagePool == null)
      imagePool = new ImageRequestPool(context);
  }
}
