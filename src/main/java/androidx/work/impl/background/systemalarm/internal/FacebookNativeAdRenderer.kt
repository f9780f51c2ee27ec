package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.facebook.ads.NativeAdViewAttributes as FbNativeAdViewAttributes

/**
 * Builds the view of an Audience Network native ad in the given look and binds the ad to it.
 */
class FacebookNativeAdRenderer(private val attributes: FbNativeAdViewAttributes) {

    fun canRender(baseNativeAd: BaseNativeAd) = baseNativeAd is FacebookNativeAdLoader.FacebookNativeAd

    fun createView(context: Context, parent: ViewGroup?): View = NativeAdView(context).apply {
        setBackgroundColor(attributes.backgroundColor)
        title.setTextColor(attributes.titleTextColor)
    }

    /** Fills the view and registers it, so Audience Network counts its impression and clicks. */
    fun bindView(view: View, nativeAd: FacebookNativeAdLoader.FacebookNativeAd) {
        (view as NativeAdView).bind(nativeAd)
        nativeAd.nativeAd.registerViewForInteraction(view)
    }
}
