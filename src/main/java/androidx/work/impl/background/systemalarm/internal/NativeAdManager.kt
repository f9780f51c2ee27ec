/*
 * Shows and removes native ads in an activity's content area for a configured ad unit.
 * showNativeAd accepts only NATIVE units and loads the ad through a loader chosen by the unit's
 * source. Once the ad loads, it wraps the rendered view in a container tagged with the unit and
 * the loaded ad, then adds that container to the activity. removeAds later finds containers by
 * that unit tag, destroys their ad and detaches them. Load errors, shown events and clicks go to
 * the caller's AdListener, labelled "native" with the unit name.
 */
package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.view.ViewGroup
import androidx.core.view.children
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.AdListener
import com.torsavio.sdk.AdsBridge
import com.torsavio.sdk.R
import com.torsavio.sdk.model.MarsConfig
import com.torsavio.sdk.model.MarsConfig.AdsConfig.Ads.Unit

object NativeAdManager {

    /**
     * Runs on the UI thread because it touches views. Destroys the ad kept under native_ad in each
     * matching container, then detaches that container.
     */
    fun removeAds(activity: Activity, adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        activity.runOnUiThread {
            // Only direct children of the content frame are searched, which is where
            // addContentView puts the containers. The !! throws if the view is not found.
            val parent = activity.findViewById<ViewGroup>(android.R.id.content)!!
            // A container matches when its tag equals adUnit. toList collects the matches first,
            // so removing views does not disturb the children sequence while it is being walked.
            parent.children
                .filter { it.tag == adUnit }
                .toList()
                .forEach {
                    // The as? cast yields null when the tag is missing or of another type; the
                    // container is then still removed, but nothing is destroyed.
                    val baseNativeAd = it.getTag(R.id.native_ad) as? BaseNativeAd
                    baseNativeAd?.destroy()
                    (it.parent as ViewGroup).removeView(it)
                }
        }
    }

    fun showNativeAd(activity: Activity, adUnit: Unit, customNativeAdViewAttributes: NativeAdViewAttributes, listener: AdListener) {
        Logger.debug("showNativeAd,adUnit:$adUnit,aresNativeAdViewAttributes:$customNativeAdViewAttributes")
        // Units of any other type return without any listener callback.
        if (adUnit.type != Unit.Type.NATIVE) return
        // Only FB and MOPUB units are passed to AdsBridge.requestAd before loading; other sources
        // skip it and are rejected in the else branch.
        if (adUnit.source in listOf(Unit.Source.MOPUB, Unit.Source.FB)) {
            AdsBridge.requestAd(adUnit)
        }
        when (adUnit.source) {
            Unit.Source.FB -> {
                // The FB loader gets only the unit id as placement_id, while the MOPUB loader
                // below also gets the unit itself under ad_unit.
                FacebookNativeAdLoader().load(activity, mapOf("placement_id" to adUnit.unitId), object : NativeAdLoader.NativeAdListener {
                    override fun onAdLoaded(baseNativeAd: BaseNativeAd) {
                        Logger.debug("loadNativeAd ${customNativeAdViewAttributes.toString()}")
                        // The caller's view attributes are turned into renderer attributes here;
                        // the MOPUB branch builds its renderer without them.
                        val builtInAttributes = FacebookNativeAdLoader.FacebookNativeAd.attributes(activity, customNativeAdViewAttributes)
                        val nativeAdRenderer = FacebookNativeAdRenderer(builtInAttributes)
                        // If the renderer cannot render the loaded ad, nothing is added and no
                        // listener call is made.
                        if (nativeAdRenderer.canRender(baseNativeAd)) {
                            val nativeAdView = nativeAdRenderer.createView(activity, null)
                            val adContainer = NativeAdContainer(activity)
                            // The unit tag and the ad under R.id.native_ad let removeAds find this
                            // container and destroy its ad later.
                            adContainer.tag = adUnit
                            adContainer.setTag(R.id.native_ad, baseNativeAd)
                            adContainer.bindAttributes(customNativeAdViewAttributes)
                            // The container's layoutParams must be non-null here, because
                            // ViewGroup.addView rejects null params.
                            activity.addContentView(adContainer, adContainer.layoutParams)
                            adContainer.addView(nativeAdView)
                            //Bind the Native Ad Object to the View
                            nativeAdRenderer.bindView(nativeAdView, baseNativeAd as FacebookNativeAdLoader.FacebookNativeAd)
                            // shown is reported only once the ad is in view. onAdShown can report
                            // it again.
                            listener.shown("native", adUnit.name)
                        }
                    }

                    override fun onAdError(marsError: MarsError) {
                        Logger.error("native Ad Filed", marsError)
                        // The error's code and message reach the listener unchanged.
                        listener.error("native", adUnit.name, marsError.errorCode, marsError.message)
                    }

                    override fun onAdShown() {
                        listener.shown("native", adUnit.name)
                    }

                    override fun onClicked() {
                        listener.clicked("native", adUnit.name)
                    }
                })

            }
            Unit.Source.MOPUB -> {
                MopubNativeAdLoader().load(activity, mapOf("placement_id" to adUnit.unitId, "ad_unit" to adUnit), object : NativeAdLoader.NativeAdListener {
                    override fun onAdLoaded(baseNativeAd: BaseNativeAd) {
                        Logger.debug("loadNativeAd ${customNativeAdViewAttributes.toString()}")
                        val nativeAdRenderer = MopubNativeAdRenderer()
                        if (nativeAdRenderer.canRender(baseNativeAd)) {
                            val nativeAdView = nativeAdRenderer.createView(activity, null)
                            val adContainer = NativeAdContainer(activity)
                            adContainer.tag = adUnit
                            adContainer.setTag(R.id.native_ad, baseNativeAd)
                            adContainer.bindAttributes(customNativeAdViewAttributes)
                            activity.addContentView(adContainer, adContainer.layoutParams)
                            adContainer.addView(nativeAdView)
                            //Bind the Native Ad Object to the View
                            nativeAdRenderer.bindView(nativeAdView, baseNativeAd as MopubNativeAdLoader.MopubNativeAd)
                            // As in the FB branch, shown is reported once the view is bound, and
                            // onAdShown can report it again.
                            listener.shown("native", adUnit.name)
                        }
                    }

                    override fun onAdError(marsError: MarsError) {
                        Logger.error("native Ad Filed", marsError)
                        listener.error("native", adUnit.name, marsError.errorCode, marsError.message)
                    }

                    override fun onAdShown() {
                        listener.shown("native", adUnit.name)
                    }

                    override fun onClicked() {
                        listener.clicked("native", adUnit.name)
                    }
                })


            }
            else -> {
                // Any other source is reported with error code -2, after the unit has passed the
                // NATIVE type check.
                Logger.warning("unsupported adSource,native ad only support is :fb,we'll support other in future!")
                listener.error("native", adUnit.name, -2, "current adSource ${adUnit.source} not Support!") }
        }
    }
}
