// Stand-in for HyprMX (ad SDK): its logger, writing to Android's log.
package com.hyprmx.android.sdk.utility

import android.util.Log

object HyprMXLog {
    private const val TAG = "HyprMX"
    fun d(message: String) { Log.d(TAG, message) }
    fun i(message: String) { Log.i(TAG, message) }
    fun e(message: String) { Log.e(TAG, message) }
    fun e(message: String, t: Throwable) { Log.e(TAG, message, t) }
}
