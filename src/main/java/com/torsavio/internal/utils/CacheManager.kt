package com.torsavio.internal.utils

import android.content.Context

import androidx.work.impl.background.systemalarm.internal.ac
import androidx.work.impl.background.systemalarm.internal.mb
import androidx.work.impl.background.systemalarm.internal.vb
import androidx.work.impl.background.systemalarm.internal.xb

object CacheManager {
  /**
   * Volatile so a thread that skips the lock still sees the instance another thread assigned.
   */
  @Volatile
  private var maxMemoryCache: mb? = null

  // Lazily builds and starts the shared instance, backed by a 1 MB cache in the cache directory
  fun getCache(context: Context): mb {
    if (maxMemoryCache == null) {
      synchronized(CacheManager::class.java) {
        if (maxMemoryCache == null) {
          // Built once per process. Only the first caller's context supplies the cache directory.
          val network = vb(ac())
          // 1048576 bytes is 1024 × 1024.
          val diskCache = xb(context.cacheDir, 1048576)
          val queue = mb(diskCache, network)
          maxMemoryCache = queue
          queue.d()
        }
      }
    }

    return maxMemoryCache!!
  }
}
