// Stand-in for the ironSource mediation SDK (ad service): not the real SDK, only the members the SDK
// calls. Each init reports on the main looper the rewarded video and offerwall of its ad units as
// available; interstitials and banners load and show on request. An ad unit started with an empty
// app key fails its loads with INIT_FAILED. Offerwall credit is 0 until a test's own creditAccount
// call earns coins.
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.ironsource.mediationsdk.sdk.OfferwallListener
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import org.json.JSONObject

enum class ISBannerSize { BANNER, SMART }

class IronSourceBannerLayout(context: Context, val size: ISBannerSize) : FrameLayout(context) {
    var bannerListener: BannerListener? = null
    var isDestroyed = false
        internal set
}

object IronSource {
    enum class AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private val main = Handler(Looper.getMainLooper())
    private val INIT_FAILED = IronSourceError(508, "Init failed - app key is missing")
    private val appKeys = mutableMapOf<AD_UNIT, String>()
    private var rewardedVideoListener: RewardedVideoListener? = null
    private var interstitialListener: InterstitialListener? = null
    private var impressionDataListener: ImpressionDataListener? = null
    private var offerwallListener: OfferwallListener? = null
    private var interstitialReady = false
    private var rewardedVideoAvailable = false
    private var offerwallAvailable = false
    private var unreportedCredits = 0
    private var totalCredits = 0
    var userId: String? = null
        private set

    /** The test's own call: coins the user earned on the offerwall, reported by getOfferwallCredits. */
    @JvmStatic
    fun creditAccount(coins: Int) {
        unreportedCredits += coins
    }

    @JvmStatic
    fun init(activity: Activity, appKey: String, vararg adUnits: AD_UNIT) {
        adUnits.forEach { appKeys[it] = appKey }
        rewardedVideoAvailable = false
        offerwallAvailable = false
        main.post {
            if (appKey.isEmpty()) return@post
            // This only ever turns availability on; unlike the real ironSource SDK, nothing here
            // reports rewarded video or offerwall as unavailable through the listeners.
            if (AD_UNIT.REWARDED_VIDEO in adUnits && !rewardedVideoAvailable) {
                rewardedVideoAvailable = true
                rewardedVideoListener?.onRewardedVideoAvailabilityChanged(true)
            }
            if (AD_UNIT.OFFERWALL in adUnits && !offerwallAvailable) {
                offerwallAvailable = true
                offerwallListener?.onOfferwallAvailable(true)
            }
        }
    }

    private fun ready(unit: AD_UNIT) = !appKeys[unit].isNullOrEmpty()

    private fun impression(adUnit: String) {
        // Every impression here carries the same fixed revenue, whereas the real ironSource SDK
        // reports the revenue of the ad actually shown.
        impressionDataListener?.onImpressionSuccess(ImpressionData(JSONObject().put("adUnit", adUnit).put("revenue", 0.001)))
    }

    /**
     * This does nothing in this stub, while ironSource turns on debug logging for its mediation
     * adapters.
     */
    @JvmStatic fun setAdaptersDebug(enabled: Boolean) {}
    @JvmStatic fun setUserId(userId: String) { this.userId = userId }
    @JvmStatic fun setRewardedVideoListener(listener: RewardedVideoListener?) { rewardedVideoListener = listener }
    @JvmStatic fun setInterstitialListener(listener: InterstitialListener?) { interstitialListener = listener }
    @JvmStatic fun setImpressionDataListener(listener: ImpressionDataListener?) { impressionDataListener = listener }
    @JvmStatic fun setOfferwallListener(listener: OfferwallListener?) { offerwallListener = listener }
    /**
     * Both lifecycle calls are empty here; the real ironSource SDK uses them to follow the
     * activity that ads are shown over.
     */
    @JvmStatic fun onPause(activity: Activity) {}
    @JvmStatic fun onResume(activity: Activity) {}

    @JvmStatic fun isInterstitialReady() = interstitialReady
    @JvmStatic fun isRewardedVideoAvailable() = rewardedVideoAvailable
    @JvmStatic fun isOfferwallAvailable() = offerwallAvailable

    @JvmStatic
    fun loadInterstitial() {
        main.post {
            if (!ready(AD_UNIT.INTERSTITIAL)) {
                interstitialListener?.onInterstitialAdLoadFailed(INIT_FAILED)
                return@post
            }
            interstitialReady = true
            interstitialListener?.onInterstitialAdReady()
        }
    }

    /** Shown and then closed, as a user closing it would. */
    @JvmStatic
    fun showInterstitial() {
        main.post {
            val listener = interstitialListener
            if (!interstitialReady) {
                listener?.onInterstitialAdShowFailed(IronSourceError(509, "No ads to show"))
                return@post
            }
            interstitialReady = false
            listener?.onInterstitialAdOpened()
            impression("interstitial")
            listener?.onInterstitialAdShowSucceeded()
            listener?.onInterstitialAdClosed()
        }
    }

    /** Played to the end and closed; the next video is available at once. */
    @JvmStatic
    fun showRewardedVideo() {
        main.post {
            val listener = rewardedVideoListener
            if (!rewardedVideoAvailable) {
                listener?.onRewardedVideoAdShowFailed(IronSourceError(509, "No ads to show"))
                return@post
            }
            listener?.onRewardedVideoAdOpened()
            listener?.onRewardedVideoAdStarted()
            impression("rewarded_video")
            listener?.onRewardedVideoAdEnded()
            // This is always the same fixed placement here, whereas the real ironSource SDK passes
            // the placement that was shown, along with its reward.
            listener?.onRewardedVideoAdRewarded(Placement("DefaultRewardedVideo"))
            listener?.onRewardedVideoAdClosed()
        }
    }

    @JvmStatic
    fun createBanner(activity: Activity, size: ISBannerSize): IronSourceBannerLayout? = IronSourceBannerLayout(activity, size)

    @JvmStatic
    fun loadBanner(banner: IronSourceBannerLayout?) {
        main.post {
            if (banner == null || banner.isDestroyed) return@post
            if (!ready(AD_UNIT.BANNER)) {
                banner.bannerListener?.onBannerAdLoadFailed(INIT_FAILED)
                return@post
            }
            impression("banner")
            banner.bannerListener?.onBannerAdLoaded()
        }
    }

    @JvmStatic
    fun destroyBanner(banner: IronSourceBannerLayout) {
        banner.isDestroyed = true
        (banner.parent as? ViewGroup)?.removeView(banner)
    }

    /** Opened and then closed, as a user leaving the offerwall would. */
    @JvmStatic
    fun showOfferwall() {
        main.post {
            val listener = offerwallListener
            if (!offerwallAvailable) {
                listener?.onOfferwallShowFailed(IronSourceError(509, "No offers to show"))
                return@post
            }
            listener?.onOfferwallOpened()
            listener?.onOfferwallClosed()
        }
    }

    /** Reports the coins earned since the last report, if any. */
    @JvmStatic
    fun getOfferwallCredits() {
        main.post {
            if (!ready(AD_UNIT.OFFERWALL)) {
                offerwallListener?.onGetOfferwallCreditsFailed(INIT_FAILED)
                return@post
            }
            if (unreportedCredits == 0) return@post
            val credits = unreportedCredits
            unreportedCredits = 0
            totalCredits += credits
            offerwallListener?.onOfferwallAdCredited(credits, totalCredits, false)
        }
    }
}
