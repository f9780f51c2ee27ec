// Stand-in for HyprMX (ad SDK): client error reporting and ad-closed actions.
package com.hyprmx.android.sdk.analytics

import androidx.work.impl.background.systemalarm.internal.ClientErrorType

interface ClientErrorControllerIf {
    fun sendClientError(type: ClientErrorType, message: String, logLevel: Int)
}

enum class AdClosedAction { ERROR_DIALOG_OK }
