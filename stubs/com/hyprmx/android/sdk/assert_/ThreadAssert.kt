// Stand-in for HyprMX (ad SDK): the thread checks its controllers make.
package com.hyprmx.android.sdk.assert_

import android.os.Looper
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf

interface ThreadAssert {
    fun runningOnMainThread()
    fun runningOnBackgroundThread()
    fun setClientErrorController(clientErrorController: ClientErrorControllerIf)
}

/** Throws IllegalStateException when called on the wrong thread; it reports nothing. */
class DefaultThreadAssert : ThreadAssert {
    override fun runningOnMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the main thread" }

    override fun runningOnBackgroundThread() = check(Looper.myLooper() != Looper.getMainLooper()) { "On the main thread" }

    override fun setClientErrorController(clientErrorController: ClientErrorControllerIf) {}
}
