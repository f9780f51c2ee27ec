// Stand-in for HyprMX (ad SDK): the listeners of an ad placement.
package com.hyprmx.android.sdk.placement

import androidx.work.impl.background.systemalarm.internal.PlacementImpl
import com.hyprmx.android.sdk.core.HyprMXErrors

interface PlacementListener {
    fun onAdStarted(placement: PlacementImpl)
    fun onAdClosed(placement: PlacementImpl, finished: Boolean)
    fun onAdDisplayError(placement: PlacementImpl, error: HyprMXErrors)
}

interface RewardedPlacementListener : PlacementListener {
    fun onAdRewarded(placement: PlacementImpl, rewardName: String, rewardValue: Int)
}
