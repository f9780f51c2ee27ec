// Stand-in for HyprMX (ad SDK): reports the device's power save mode.
package com.hyprmx.android.sdk.powersavemode

import android.content.Context
import android.os.PowerManager
import androidx.work.impl.background.systemalarm.internal.PowerSaveModeListener
import kotlinx.coroutines.CoroutineScope

class DefaultPowerSaveModeListener(
    context: Context,
    private val powerManager: PowerManager,
    scope: CoroutineScope
) : PowerSaveModeListener {
    override fun isPowerSaveModeEnabled() = powerManager.isPowerSaveMode
}
