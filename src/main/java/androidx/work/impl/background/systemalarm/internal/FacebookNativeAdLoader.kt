/*
 * Loads an Audience Network native ad for a placement and forwards its callbacks to the
 * NativeAdLoader listener. A load becomes onAdLoaded with the ad wrapped in FacebookNativeAd, and
 * an error becomes a MarsError with Audience Network's code and message. A click becomes onClicked
 * and a logged impression becomes onAdShown. The companion turns the game's NativeAdViewAttributes
 * into Audience Network's attributes, whose colours FacebookNativeAdRenderer applies.
 */
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.graphics.Color
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.AdError as FbAdError
import com.facebook.ads.NativeAdViewAttributes as FbNativeAdViewAttributes

/**
 * Loads a native ad through Facebook Audience Network for the "placement_id" extra.
 */
class FacebookNativeAdLoader : NativeAdLoader {

    override fun load(context: Context, extras: Map<String, Any>, listener: NativeAdLoader.NativeAdListener) {
        // A missing or non-string "placement_id" makes this cast throw before any request is made.
        val nativeAd = NativeAd(context, extras["placement_id"] as String)
        nativeAd.loadAd(object : NativeAdListener {
            override fun onAdLoaded(ad: NativeAd) {
                listener.onAdLoaded(FacebookNativeAd(ad))
            }

            override fun onError(ad: NativeAd, adError: FbAdError) {
                listener.onAdError(MarsError(adError.errorCode, adError.errorMessage))
            }

            override fun onAdClicked(ad: NativeAd) {
                listener.onClicked()
            }

            override fun onLoggingImpression(ad: NativeAd) {
                listener.onAdShown()
            }
        })
    }

    class FacebookNativeAd(val nativeAd: NativeAd) : BaseNativeAd() {
        /**
         * The title shown is the advertiser's name, not an ad headline.
         */
        override val title get() = nativeAd.advertiserName
        override val body get() = nativeAd.adBodyText
        override val callToAction get() = nativeAd.adCallToAction

        override fun destroy() {
            nativeAd.destroy()
        }

        companion object {
            /** Audience Network's look for the game's attributes: their colours where given. */
            fun attributes(context: Context, attributes: NativeAdViewAttributes) = FbNativeAdViewAttributes(context).apply {
                // Color.parseColor throws on a string it cannot read. A null colour leaves
                // Audience Network's default in place.
                attributes.backgroundColor?.let { backgroundColor = Color.parseColor(it) }
                attributes.titleColor?.let { titleTextColor = Color.parseColor(it) }
            }
        }
    }
}
