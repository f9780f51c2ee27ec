package androidx.work.impl.background.systemalarm.internal

import android.content.Context

/**
 * Loads one native ad from a network. extras carry "placement_id", the network's unit id, and for
 * MoPub "ad_unit", the configured unit.
 */
interface NativeAdLoader {
    interface NativeAdListener {
        fun onAdLoaded(baseNativeAd: BaseNativeAd)
        fun onAdError(marsError: MarsError)
        fun onAdShown()
        fun onClicked()
    }

    fun load(context: Context, extras: Map<String, Any>, listener: NativeAdListener)
}
