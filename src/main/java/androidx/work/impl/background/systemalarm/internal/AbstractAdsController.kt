package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import com.google.gson.Gson
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.R
import com.torsavio.sdk.model.MarsConfig

/**
 * This class is used as a base class for AdsController classes with different ads network. It implements common logic
 * used by all supported ads network.
 */
abstract class AbstractAdsController(private val activity: Activity, private val marsConfig: MarsConfig.AdsConfig) : AdsController {
    /**
     * Load, show and remove calls are posted to the main looper, so they return before the ad
     * action runs. Readiness and credit queries run on the caller's thread.
     */
    private val handler : Handler

    init {
        handler = Handler(Looper.getMainLooper())
    }

    /**
     * Compute credited value according to given [adUnit]
     *
     * @return the credited value.
     */
    abstract fun computeCreditedValue(adUnit: MarsConfig.AdsConfig.Ads.Unit): Int


    /**
     * Whether interstitial ad corresponding to the given [adUnit] is ready or not.
     */
    abstract fun isInterstitialUnitReady(adUnit: MarsConfig.AdsConfig.Ads.Unit): Boolean

    /**
     * Whether offer wall ad corresponding to the given [adUnit] is ready or not.
     */
    abstract fun isOfferWallUnitReady(adUnit: MarsConfig.AdsConfig.Ads.Unit): Boolean

    /**
     * Whether rewarded video ad corresponding to the given [adUnit] is ready or not.
     */
    abstract fun isRewardedVideoUnitReady(adUnit: MarsConfig.AdsConfig.Ads.Unit): Boolean

    /**
     * Load interstitial ad corresponding to the given [adUnit]
     */
    abstract fun loadInterstitialUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit)

    /**
     * Load Rewarded Video ad corresponding to the given [adUnit]
     */
    abstract fun loadRewardVideoUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit)

    /**
     * Load offer wall ad corresponding to the given [adUnit]
     */
    abstract fun loadOfferWallUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit)

    /**
     * Remove banner ad corresponding to the given [adUnit]
     */
    abstract fun removeBannerUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit)

    /**
     * Remove native ad corresponding to the given [adUnit]
     */
    abstract fun removeNativeAdUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit)

    /**
     * Show banner corresponding to the given [adUnit]
     */
    abstract fun showBannerUnit(parentLayout: ViewGroup, adUnit: MarsConfig.AdsConfig.Ads.Unit, bannerSize: String)

    /**
     * Show interstitial corresponding to the given [adUnit]
     */
    abstract fun showInterstitialUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit)

    /**
     * Show native ad corresponding to the given [adUnit]
     */
    abstract fun showNativeAdUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit, nativeAdViewAttributes: NativeAdViewAttributes)

    /**
     * Show offer wall ad corresponding to the given [adUnit]
     */
    abstract fun showOfferWallUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit)

    /**
     * Show reward video ad corresponding to the given [adUnit]
     */
    abstract fun showRewardedVideoUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit)


    /**
     * Placement names are matched against unit names. The first match wins, and an unknown name
     * gives null.
     */
    private fun findUnit(adUnitId: String): MarsConfig.AdsConfig.Ads.Unit? {

        return marsConfig.ads.units.firstOrNull { it.name == adUnitId }
    }

    /**
     * Get creditedValue according to [placementName]
     */
    override fun getCreditedValue(placementName: String): Int {
        val unit = findUnit(placementName)
        // An unknown placement credits 0 and never reaches computeCreditedValue.
        val creditValue = unit?.let { computeCreditedValue(it) } ?: 0
        Logger.verbose("getCreditedValue:placementName:$placementName,adUnit:$unit," + "CreditedValue is:$creditValue")
        return creditValue
    }

    /**
     * Check whether interstitial ad is ready or not according to [placementName]
     */
    override fun isInterstitialReady(placementName: String): Boolean {
        val unit = findUnit(placementName)
        // An unknown placement is always reported not ready.
        val isReady = unit?.let { isInterstitialUnitReady(it) } ?: false
        Logger.verbose("isInterstitialReady:placementName:$placementName,adUnit:" + unit?.name + "," + "the result is:" + isReady)
        return isReady
    }

    /**
     * Check whether offer wall ad is ready or not according to [placementName]
     */
    override fun isOfferWallReady(placementName: String): Boolean {
        val unit = findUnit(placementName)
        val isReady = unit?.let { isOfferWallUnitReady(it) } ?: false
        Logger.verbose("isOfferWallReady:placementName:$placementName,adUnit:" + unit?.name + "," +"result is:" + isReady)
        return isReady
    }

    /**
     * Check whether reward video ad is ready or not according to [placementName]
     */
    override fun isRewardedVideoReady(placementName: String): Boolean {
        val unit = findUnit(placementName)
        val isReady = unit?.let { isRewardedVideoUnitReady(it) } ?: false
        Logger.verbose("isRewardedVideoReady:placementName:$placementName,adUnit:" + unit?.name + "," + "the result is:" + isReady)
        return isReady
    }

    /**
     * Load interstitialAd according to [placementName]
     */
    override fun loadInterstitial(placementName: String) {
        // The unit is looked up when the posted task runs, not when this is called. An unknown
        // placement only logs.
        handler.post(object : Runnable {
            override fun run() {
                val unit = findUnit(placementName)
                unit?.let { loadInterstitialUnit(it) }
                Logger.verbose("loadInterstitial:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }

    /**
     * Load offer wall ad according to [placementName]
     */
    override fun loadOfferWall(placementName: String) {
        handler.post(object : Runnable {
            override fun run() {
                val unit = findUnit(placementName)
                unit?.let { loadOfferWallUnit(it) }
                Logger.verbose("loadOfferWall:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }


    /**
     * Load reward video ad according to [placementName]
     */
    override fun loadRewardVideo(placementName: String) {
        handler.post(object : Runnable {
            override fun run() {
                val unit = findUnit(placementName)
                unit?.let { loadRewardVideoUnit(it) }
                Logger.verbose("loadRewardVideo:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }

    /**
     * Remove banner ad according to [placementName]
     */
    override fun removeBanner(placementName: String) {
        handler.post(object : Runnable {
            override fun run() {
                // Banners live as direct children of the activity's content view, which is looked
                // up afresh on every call.
                val window = activity.window
                val mainView: View? = window.decorView.findViewById(android.R.id.content)
                val parentLayout = mainView as ViewGroup
                val childCount = parentLayout.childCount
                // Every content child with the banner container id is removed, whether or not the
                // placement matches a unit.
                for (i in childCount - 1 downTo 0) {
                    val childView = parentLayout.getChildAt(i)
                    if (childView.id == R.id.banner_container) {
                        parentLayout.removeView(childView)
                    }
                }
                // The network's own removal runs after the container has left the view tree.
                val unit = findUnit(placementName)
                unit?.let { removeBannerUnit(it) }
                Logger.verbose("removeBanner:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }

    /**
     * Remove native ad according to [placementName]
     */
    override fun removeNativeAd(placementName: String) {
        handler.post(object : Runnable {
            override fun run() {
                val unit = findUnit(placementName)
                unit?.let { removeNativeAdUnit(it) }
                Logger.verbose("removeNativeAd:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }

    /**
     * Show banner ad according to [placementName]
     */
    override fun showBanner(placementName: String) {
        handler.post(object : Runnable {
            override fun run() {
                val window = activity.window
                val mainView: View? = window.decorView.findViewById(android.R.id.content)
                val parentLayout = mainView as ViewGroup
                // find the banner container, create it if it does not exist yet
                var bannerContainer: View? = null
                // Only direct children of the content view are searched, so a container nested
                // deeper is not found.
                for (child in parentLayout.children) {
                    if (child.id == R.id.banner_container) {
                        bannerContainer = child
                        break
                    }
                }
                var bannerLayout: ViewGroup
                // The container is created once, sized to wrap its content and placed at bottom
                // centre. Later calls reuse it, and it is added even when the placement turns out
                // to be unknown.
                if (bannerContainer == null) {
                    bannerLayout = FrameLayout(activity)
                    bannerLayout.setId(R.id.banner_container)
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    bannerLayout.setLayoutParams(layoutParams)
                    parentLayout.addView(bannerLayout)

                } else {
                    bannerLayout = bannerContainer as ViewGroup
                }

                // check whether is showing banner right now or not
                if (bannerLayout.childCount != 0) {
                    // Only one banner is shown at a time. A container that already has children
                    // drops this call without reaching the network.
                    Logger.info("banner view has been shown,can not be showing again")
                    return
                }

                // use to show banner view
                val bannerSize = "SMART"
                // The size passed is always "SMART", and the subclass adds its banner into
                // bannerLayout.
                val unit = findUnit(placementName)
                unit?.let { showBannerUnit(bannerLayout, it, bannerSize) }
                Logger.verbose("showBanner:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }


    /**
     * Show interstitial ad according to current [placementName]
     */
    override fun showInterstitial(placementName: String) {
        handler.post(object : Runnable {
            override fun run() {
                val unit = findUnit(placementName)
                unit?.let { showInterstitialUnit(it) }
                Logger.verbose("showInterstitial:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }

    /**
     * Show native ad according to [placementName]
     */
    override fun showNativeAd(placementName: String, nativeAdViewAttributesJson: String) {
        handler.post(object : Runnable {
            override fun run() {
                // Any Throwable, from JSON parsing or from showNativeAdUnit, is logged as an error
                // in place of the trace log.
                try {
                    val unit = findUnit(placementName)
                    unit?.let {
                        // The JSON is parsed only when the placement matches a unit, so malformed
                        // attributes for an unknown placement raise nothing.
                        val nativeAdViewAttributes = Gson().fromJson(nativeAdViewAttributesJson, NativeAdViewAttributes::class.java)
                        showNativeAdUnit(unit, nativeAdViewAttributes)
                    }
                    Logger.verbose("showNativeAd:placementName:$placementName,adUnit:" + unit?.name)
                } catch (iae: Throwable) {
                    Logger.error("showNativeAd:placementName:$placementName failed", iae)
                }
            }
        })
    }

    /**
     * Show offer wall ad according to [placementName]
     */
    override fun showOfferWall(placementName: String) {
        handler.post(object : Runnable {
            override fun run() {
                val unit = findUnit(placementName)
                unit?.let { showOfferWallUnit(it) }
                Logger.verbose("showOfferWall:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }

    /**
     * Show reward video ad according to current [placementName]
     */
    override fun showRewardedVideo(placementName: String) {
        handler.post(object : Runnable {
            override fun run() {
                val unit = findUnit(placementName)
                unit?.let { showRewardedVideoUnit(it) }
                Logger.verbose("showRewardedVideo:placementName:$placementName,adUnit:" + unit?.name)
            }
        })
    }

}
