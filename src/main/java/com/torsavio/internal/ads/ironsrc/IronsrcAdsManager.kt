/*
 * Bridges the ironSource SDK to the app's AdListener for interstitial, rewarded video and banner
 * units, and reports impressions to AppsFlyer. Construction registers a lifecycle listener that
 * forwards pause and resume to the SDK, then either starts the SDK at once through
 * createOfferwalls or, when any unit asks for server callbacks, leaves that to setUserId.
 * createOfferwalls installs the SDK listeners, builds the ad unit set from the ironSource entries
 * in the config, initializes the SDK and sets a flag shared by all instances. SDK callbacks become
 * listener calls tagged with a type string and the name of the matching configured unit.
 */
package com.torsavio.internal.ads.ironsrc

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.work.impl.background.systemalarm.internal.OfferwallAdMediator

import com.appsflyer.AppsFlyerLib
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import com.torsavio.internal.utils.LifeCycleManager
import com.torsavio.sdk.AdListener
import com.torsavio.sdk.AdListenerBridge
import com.torsavio.sdk.model.MarsConfig
import com.torsavio.sdk.model.MarsConfig.AdsConfig.Ads.Unit.Type

import org.json.JSONObject

class IronsrcAdsManager(private val activity: Activity, private val adsConfig: MarsConfig.AdsConfig, private val listener: AdListener) :
    OfferwallAdMediator(
        activity,
        adsConfig,
        listener
    ) {
    /**
     * Names are lower case because trackImpression writes the name into the "adUnit" field.
     */
    enum class AdType {
        rewarded_video, interstitial, banner, native
    }

    /**
     * Holds the banner last created by showBannerUnit; removeBannerUnit destroys it but does not
     * clear this field.
     */
    private var bannerLayout: IronSourceBannerLayout? = null
    /**
     * Last type passed to a show method; impression data is tagged with it, not with a type taken
     * from the SDK.
     */
    private var currentAdType: AdType? = null
    /**
     * Fallback payload with every field empty; put changes this one object, so its adUnit keeps
     * the last type written.
     */
    private val impressionTemplate = JSONObject(
        "{\n" +
                "\"revenue\":\"\",\n" +
                "\"instanceName\": \"\",\n" +
                "\"adUnit\": \"\",\n" +
                "\"adNetwork\": \"\",\n" +
                "\"auctionId\": \"\",\n" +
                "\"placement\": \"\",\n" +
                "\"lifetimeRevenue\": \"\",\n" +
                "\"encryptedCPM\": \"\",\n" +
                "\"instanceId\": \"\",\n" +
                "\"ab\": \"\",\n" +
                "\"precision\": \"\",\n" +
                "\"country\": \"\"\n" +
                "}"
    )

    /**
     * Each interstitial callback reports type "inter" and the name of the configured ironSource
     * INTER unit.
     */
    private val interstitialListener = object : InterstitialListener {
        override fun onInterstitialAdClicked() {
            listener.clicked("inter", placementOf(Type.INTER))
        }

        override fun onInterstitialAdClosed() {
            listener.closed("inter", placementOf(Type.INTER))
        }

        override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
            // A missing error maps to code 0 and message "none".
            listener.error(
                adType = "inter",
                adPlacement = placementOf(Type.INTER),
                errorCode = error?.errorCode ?: 0,
                errorMessage = error?.errorMessage ?: "none"
            )
        }

        override fun onInterstitialAdOpened() {
            listener.opened("inter", placementOf(Type.INTER))
        }

        override fun onInterstitialAdReady() {
            listener.ready("inter", placementOf(Type.INTER))
        }

        // Show failures use the same error callback and fallbacks as load failures, so the
        // arguments don't tell them apart.
        override fun onInterstitialAdShowFailed(error: IronSourceError?) {
            listener.error(
                adType = "inter",
                adPlacement = placementOf(Type.INTER),
                errorCode = error?.errorCode ?: 0,
                errorMessage = error?.errorMessage ?: "none"
            )
        }

        override fun onInterstitialAdShowSucceeded() {
            listener.shown("inter", placementOf(Type.INTER))
        }
    }
    /**
     * The Placement the SDK passes is ignored; the placement always comes from the config.
     */
    private val rewardedVideoListener = object : RewardedVideoListener {
        override fun onRewardedVideoAdClicked(placement: Placement?) {
            listener.clicked("rewarded", placementOf(Type.REWARDED))
        }

        override fun onRewardedVideoAdClosed() {
            listener.closed("rewarded", placementOf(Type.REWARDED))
        }

        // The end of playback is reported as playended.
        override fun onRewardedVideoAdEnded() {
            listener.playended("rewarded", placementOf(Type.REWARDED))
        }

        override fun onRewardedVideoAdOpened() {
            listener.opened("rewarded", placementOf(Type.REWARDED))
        }

        override fun onRewardedVideoAdRewarded(placement: Placement?) {
            listener.rewarded("rewarded", placementOf(Type.REWARDED))
        }

        override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
            listener.error(
                adType = "rewarded",
                adPlacement = placementOf(Type.REWARDED),
                errorCode = error?.errorCode ?: 0,
                errorMessage = error?.errorMessage ?: "none"
            )
        }

        // The start of playback, not onRewardedVideoAdOpened, is what the listener receives as
        // shown.
        override fun onRewardedVideoAdStarted() {
            listener.shown("rewarded", placementOf(Type.REWARDED))
        }

        override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
            // Only a change to available is reported as ready; becoming unavailable sends
            // nothing.
            if (available) listener.ready("rewarded", placementOf(Type.REWARDED))
        }
    }
    private val impressionDataListener = object : ImpressionDataListener {
        // Null impression data sends nothing.
        override fun onImpressionSuccess(impressionData: ImpressionData?) {
            impressionData?.let { trackImpression(it.allData, currentAdType) }
        }
    }
    /**
     * Computed once; true when any unit of any source, not only ironSource, has serverCallBack
     * set.
     */
    private val serverCallbackEnabled =
        adsConfig.ads.units.any { it.serverCallBack }

    /**
     * Callbacks carry no placement: they report the name of the configured ironSource unit of
     * their type.
     */
    private fun placementOf(type: Type) =
        adsConfig.ads.units.firstOrNull { it.source == MarsConfig.AdsConfig.Ads.Unit.Source.IRONSRC && it.type == type }?.name ?: ""

    init {
        // Each new instance adds one more lifecycle listener.
        LifeCycleManager.getInstance().addListener(LifecycleListener())

        // Without server callbacks the SDK can start right away; otherwise it waits for the user id
        if (!serverCallbackEnabled) {
            createOfferwalls(null)
        }
    }

    /**
     * Ignored when no unit wants server callbacks, because init already started the SDK. Otherwise
     * each call runs createOfferwalls again.
     */
    override fun setUserId(userId: String) {
        if (serverCallbackEnabled) {
            createOfferwalls(userId)
        }
    }

    override fun loadInterstitialUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        // Loads the SDK's single interstitial; adUnit is not used.
        IronSource.loadInterstitial()
    }

    /**
     * Does nothing; rewarded readiness reaches the listener only through the availability
     * callback.
     */
    override fun loadRewardVideoUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
    }

    /**
     * Reads the companion flag, so it is true once any instance has initialized the SDK.
     */
    override fun isAdsReady() = adsInitialized

    /**
     * isInterstitialUnitReady and isRewardedVideoUnitReady ignore adUnit and answer from SDK-wide
     * state, so every unit gets the same result.
     */
    override fun isInterstitialUnitReady(adUnit: MarsConfig.AdsConfig.Ads.Unit) = IronSource.isInterstitialReady()

    override fun isRewardedVideoUnitReady(adUnit: MarsConfig.AdsConfig.Ads.Unit) = IronSource.isRewardedVideoAvailable()

    override fun removeBannerUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        // adUnit is ignored and only the latest banner is destroyed; with no banner nothing
        // happens.
        bannerLayout?.let { IronSource.destroyBanner(it) }
    }

    override fun showBannerUnit(container: ViewGroup, adUnit: MarsConfig.AdsConfig.Ads.Unit, bannerMode: String) {
        // When createBanner returns null, nothing is attached and no listener is told.
        IronSource.createBanner(activity, ISBannerSize.SMART)?.also {
            this.bannerLayout = it
            this.currentAdType = AdType.banner

            // A view can have only one parent and addView throws otherwise, so the banner is
            // detached first.
            if (bannerLayout?.parent != null) {
                (bannerLayout?.parent as ViewGroup).removeView(bannerLayout)
            }

            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Index 0 puts the banner ahead of the container's existing children, filling the
            // width and wrapping its height.
            container.addView(bannerLayout, 0, layoutParams)

            // The listener is set before loadBanner so the load result reaches it.
            bannerLayout?.bannerListener = object : BannerListener {
                override fun onBannerAdClicked() {
                    listener.clicked("banner", placementOf(Type.BANNER))
                }

                // Leaving the application and screen presented or dismissed events are not
                // forwarded.
                override fun onBannerAdLeftApplication() {

                }

                // The error here is non-null, so no fallbacks are needed.
                override fun onBannerAdLoadFailed(error: IronSourceError) {
                    listener.error(
                        adType = "banner",
                        adPlacement = placementOf(Type.BANNER),
                        errorCode = error.errorCode,
                        errorMessage = error.errorMessage
                    )
                }

                override fun onBannerAdLoaded() {
                    listener.ready("banner", placementOf(Type.BANNER))
                }

                override fun onBannerAdScreenDismissed() {

                }

                override fun onBannerAdScreenPresented() {

                }
            }
            IronSource.loadBanner(bannerLayout)
        }
    }

    override fun showInterstitialUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        IronSource.showInterstitial()
        // Set after the show call, so impression data reported during showInterstitial would carry
        // the previous type.
        currentAdType = AdType.interstitial
    }

    override fun showRewardedVideoUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        IronSource.showRewardedVideo()
        currentAdType = AdType.rewarded_video
    }

    /**
     * Runs again on every setUserId call when server callbacks are on, registering the listeners
     * and calling IronSource.init each time; userId is only passed to super.
     */
    override fun createOfferwalls(userId: String?) {
        super.createOfferwalls(userId)

        IronSource.setAdaptersDebug(false)

        IronSource.setRewardedVideoListener(rewardedVideoListener)
        IronSource.setInterstitialListener(interstitialListener)


        IronSource.setImpressionDataListener(impressionDataListener)

        // A set keeps each SDK unit once; two ironSource banner units add BANNER a single time,
        // and other unit types add nothing.
        val supportTypes = hashSetOf<IronSource.AD_UNIT>()
        adsConfig.ads.units
            .filter { it.source == MarsConfig.AdsConfig.Ads.Unit.Source.IRONSRC }
            .forEach {
                when (it.type) {
                    MarsConfig.AdsConfig.Ads.Unit.Type.BANNER -> {
                        supportTypes.add(IronSource.AD_UNIT.BANNER)
                    }
                    MarsConfig.AdsConfig.Ads.Unit.Type.INTER -> {
                        supportTypes.add(IronSource.AD_UNIT.INTERSTITIAL)
                    }
                    MarsConfig.AdsConfig.Ads.Unit.Type.REWARDED -> {
                        supportTypes.add(IronSource.AD_UNIT.REWARDED_VIDEO)
                    }
                    MarsConfig.AdsConfig.Ads.Unit.Type.OFFERWALL -> {
                        supportTypes.add(IronSource.AD_UNIT.OFFERWALL)
                    }
                    else -> {
                    }
                }
            }

        IronSource.init(activity, adsConfig.ads.appId, *supportTypes.toTypedArray())

        // The flag is set and success reported as soon as init returns, without waiting for any
        // SDK callback.
        adsInitialized = true

        listener.initSuccessful()
    }

    private fun trackImpression(data: JSONObject?, adType: AdType?) {
        var jsonObject = data
        // Null data becomes an empty object, whose names() is null, so it always takes the
        // template below when adType is given.
        if (jsonObject == null) {
            jsonObject = JSONObject()
        }
        // Empty impression data falls back to the template, tagged with the ad type
        if (jsonObject.names() == null && adType != null) {
            jsonObject = impressionTemplate
            jsonObject.put("adUnit", adType.name)
        }

        // Sends one AppsFlyer event named ironsrc_impression carrying the whole JSON as a string
        // under af_content.
        AppsFlyerLib.getInstance().apply {
            val params = mapOf(
                "af_content" to jsonObject.toString()
            )
            com.torsavio.internal.utils.Logger.debug("send ironsrc_impression to appsflyer,params is:$params")
            trackEvent(activity, "ironsrc_impression", params)
        }
    }

    /**
     * Every shown event is forwarded; only "native" also tracks an impression, which with null
     * data is the template tagged "native".
     */
    override fun shown(adType: String, adPlacement: String) {
        listener.shown(adType, adPlacement)
        if (adType == "native") {
            trackImpression(null, AdType.native)
        }
    }

    companion object {
        /**
         * This lives in the companion, so the flag is shared by every instance and stays true once
         * any instance has run createOfferwalls.
         */
        private var adsInitialized = false

        @Suppress("unused")
        @Keep
        @JvmStatic
        fun setMessageCallBackListener(messageCallBackListener: AdListener) {
            AdListenerBridge.listener = messageCallBackListener
        }
    }

    /**
     * Forwards activity pause and resume to IronSource after the base class handles them.
     */
    class LifecycleListener internal constructor() : LifeCycleManager.LifeCycleListener() {
        override fun onActivityPaused(activity: Activity) {
            super.onActivityPaused(activity)
            IronSource.onPause(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            IronSource.onResume(activity)
        }
    }
}
