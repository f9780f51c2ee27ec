package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Builds the view of a MoPub native ad and binds the ad to it.
 */
class MopubNativeAdRenderer {

    fun canRender(baseNativeAd: BaseNativeAd) = baseNativeAd is MopubNativeAdLoader.MopubNativeAd

    fun createView(context: Context, parent: ViewGroup?): View = NativeAdView(context)

    /** Fills the view and prepares it, so MoPub counts its impression and clicks. */
    fun bindView(view: View, nativeAd: MopubNativeAdLoader.MopubNativeAd) {
        (view as NativeAdView).bind(nativeAd)
        nativeAd.nativeAd.prepare(view)
    }
}
