package com.torsavio.internal.utils

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack

object CacheManager {
  /**
   * Volatile so a thread that skips the lock still sees the instance another thread assigned.
   */
  @Volatile
  private var requestQueue: RequestQueue? = null

  // Lazily builds and starts the shared instance, backed by a 1 MB cache in the cache directory
  fun getRequestQueue(context: Context): RequestQueue {
    if (requestQueue == null) {
      synchronized(CacheManager::class.java) {
        if (requestQueue == null) {
          // Built once per process. Only the first caller's context supplies the cache directory.
          val network = BasicNetwork(HurlStack())
          // 1048576 bytes is 1024 × 1024.
          val diskCache = DiskBasedCache(context.cacheDir, 1048576)
          val queue = RequestQueue(diskCache, network)
          requestQueue = queue
          queue.start()
        }
      }
    }

    return requestQueue!!
  }
}
