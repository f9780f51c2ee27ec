/*
 * Loads a MoPub native ad and forwards its results to the NativeAdLoader listener. A failure
 * becomes a MarsError carrying the NativeErrorCode's int code and its name. On load, the ad's
 * event listener is attached before the ad is handed out as MopubNativeAd. An impression first
 * reports the unit's kept impression through MopubImpressionReporter and then calls onAdShown.
 */
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.view.View
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.torsavio.sdk.model.MarsConfig

/**
 * Loads a native ad through MoPub for the "placement_id" extra. Its impression is reported by
 * MopubImpressionReporter for the "ad_unit" extra, as the managers do for MoPub's other formats.
 */
class MopubNativeAdLoader : NativeAdLoader {

    override fun load(context: Context, extras: Map<String, Any>, listener: NativeAdLoader.NativeAdListener) {
        // The unit is read before the request, so a missing or mistyped "ad_unit" throws here and
        // nothing is loaded.
        val adUnit = extras["ad_unit"] as MarsConfig.AdsConfig.Ads.Unit
        MoPubNative(context, extras["placement_id"] as String, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(nativeAd: NativeAd) {
                // The listener is set before onAdLoaded, so it is in place before a renderer
                // prepares the view and MoPub starts counting impressions and clicks.
                nativeAd.setMoPubNativeEventListener(object : NativeAd.MoPubNativeEventListener {
                    override fun onImpression(view: View) {
                        // Nothing is sent unless keepImpression stored data for this unit and a
                        // track URL is set. The kept impression is then removed, so it is reported
                        // once.
                        MopubImpressionReporter.reportImpression(adUnit)
                        listener.onAdShown()
                    }

                    override fun onClick(view: View) {
                        listener.onClicked()
                    }
                })
                listener.onAdLoaded(MopubNativeAd(nativeAd))
            }

            override fun onNativeFail(errorCode: NativeErrorCode) {
                listener.onAdError(MarsError(errorCode.intCode, errorCode.toString()))
            }
        }).makeRequest()
    }

    class MopubNativeAd(val nativeAd: NativeAd) : BaseNativeAd() {
        override val title get() = nativeAd.title
        override val body get() = nativeAd.text
        override val callToAction get() = nativeAd.callToAction

        override fun destroy() {
            nativeAd.destroy()
        }
    }
}
