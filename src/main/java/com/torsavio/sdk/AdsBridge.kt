/*
 * Exposes one ad controller that reads the ads config through MarsConfigManager, builds a
 * MoPub-backed or ironSource-backed manager from the configured source, and forwards each
 * AdsController call to it unchanged. Ad callbacks from either manager go through the shared
 * AdListenerBridge object, whose listener setAdListener replaces. The first getInstance call
 * builds the bridge, sends an app-open event and caches the activity and the configured ad units
 * in the companion. trackAdEvent, reportAdError and requestAd use those cached values to send ad
 * request and error events to AppsFlyer, so reportAdError finds no unit until getInstance has run.
 */
package com.torsavio.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.work.impl.background.systemalarm.internal.AdsController
import com.appsflyer.AppsFlyerLib
import com.torsavio.internal.ads.ironsrc.IronsrcAdsManager
import com.torsavio.internal.ads.mopub.MopubAdsManager
import com.torsavio.internal.utils.AttributionTracker
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.model.MarsConfig
import com.torsavio.sdk.model.MarsConfigManager
import org.json.JSONException

/**
 * The private constructor is declared to throw JSONException from loading the config; that
 * exception passes up through getInstance, the only place instances are created.
 */
@Keep
class AdsBridge @Throws(JSONException::class) private constructor(activity: Activity) : AdsController {

    /**
     * Set once in init and never replaced; all the overrides below just delegate to it.
     */
    private val mAdsManager: AdsController
    private val mMarsConfig: MarsConfig

    init {
        mMarsConfig = MarsConfigManager.loadConfig(activity)
        // A case-insensitive match against the MOPUB constant's string form, so "mopub" and
        // "MoPub" both select MoPub, and any other value, including an unrecognised one, selects
        // ironSource.
        val mopub = mMarsConfig.adsConfig.ads.source.equals(MarsConfig.AdsConfig.Ads.Unit.Source.MOPUB.toString(), true)

        // Both managers receive the same AdListenerBridge object, so a listener set later through
        // setAdListener applies to whichever manager was built.
        mAdsManager = if (mopub) {
            MopubAdsManager(activity, mMarsConfig.adsConfig, AdListenerBridge)
        } else {
            IronsrcAdsManager(activity, mMarsConfig.adsConfig, AdListenerBridge)
        }

        // Runs only while the singleton is being built, so the app-open event is sent once per
        // process, on the first getInstance.
        AppOpenTracker.trackAppOpen(activity, mMarsConfig.adsConfig.ads.source)
        showTestAds(activity, true)
    }

    override fun getCreditedValue(placementName: String): Int {
        return mAdsManager.getCreditedValue(placementName)
    }

    override fun isAdsReady(): Boolean {
        return mAdsManager.isAdsReady()
    }

    override fun isInterstitialReady(placementName: String): Boolean {
        return mAdsManager.isInterstitialReady(placementName)
    }

    override fun isOfferWallReady(placementName: String): Boolean {
        return mAdsManager.isOfferWallReady(placementName)
    }

    override fun isRewardedVideoReady(placementName: String): Boolean {
        return mAdsManager.isRewardedVideoReady(placementName)
    }

    override fun loadInterstitial(placementName: String) {
        mAdsManager.loadInterstitial(placementName)
    }

    override fun loadOfferWall(placementName: String) {
        mAdsManager.loadOfferWall(placementName)
    }

    override fun loadRewardVideo(placementName: String) {
        mAdsManager.loadRewardVideo(placementName)
    }

    override fun removeBanner(placementName: String) {
        mAdsManager.removeBanner(placementName)
    }

    override fun removeNativeAd(placementName: String) {
        mAdsManager.removeNativeAd(placementName)
    }

    @Keep
    fun setAdListener(listener: AdListener) {
        AdListenerBridge.listener = listener
    }

    override fun setUserId(userId: String) {
        mAdsManager.setUserId(userId)
    }

    override fun showBanner(placementName: String) {
        mAdsManager.showBanner(placementName)
    }

    override fun showInterstitial(placementName: String) {
        mAdsManager.showInterstitial(placementName)
    }

    override fun showNativeAd(placementName: String, nativeAdViewAttributesJson: String) {
        mAdsManager.showNativeAd(placementName, nativeAdViewAttributesJson)
    }

    override fun showOfferWall(placementName: String) {
        mAdsManager.showOfferWall(placementName)
    }

    override fun showRewardedVideo(placementName: String) {
        mAdsManager.showRewardedVideo(placementName)
    }

    private fun showTestAds(activity: Activity, enabled: Boolean) {
        Handler(Looper.getMainLooper()).post { }
    }

    companion object {
        /**
         * INSTANCE, context and adUnits are filled together on the first getInstance and are never
         * cleared, so context keeps the first Activity passed in.
         */
        private var INSTANCE: AdsBridge? = null
        private var context: Context? = null
        private var adUnits: Array<MarsConfig.AdsConfig.Ads.Unit>? = null

        @JvmStatic
        fun initializeWithApplication(applicationContext: Application) {
            // Only starts AppsFlyer with the key from string resources; it does not create the
            // bridge or cache anything used by getInstance.
            AttributionTracker.initAppsFlyer(applicationContext, applicationContext.getString(R.string.appsflyer_sdk_key))
        }

        @Keep
        @JvmStatic
        @Synchronized
        @Throws(JSONException::class)
        fun getInstance(activity: Activity): AdsBridge {
            // @Synchronized makes the check and the creation atomic; later calls return the first
            // instance and ignore their activity argument.
            if (INSTANCE == null) {
                INSTANCE = AdsBridge(activity)
                context = activity
                // A snapshot of the configured units, searched by reportAdError; it stays null if
                // the config has no unit list.
                adUnits = INSTANCE?.mMarsConfig?.adsConfig?.ads?.units?.toTypedArray()
            }

            return INSTANCE as AdsBridge
        }

        /**
         * Builds the event name af_ad_<methodName>_<type>; for example a REWARDED unit with
         * methodName "request" gives af_ad_request_rv, and units of any other type are dropped
         * without logging.
         */
        private fun trackAdEvent(unit: MarsConfig.AdsConfig.Ads.Unit, methodName: String, errorCode: Int = -1, errorMessage: String = "") {
            val type = when (unit.type) {
                MarsConfig.AdsConfig.Ads.Unit.Type.INTER -> "int"
                MarsConfig.AdsConfig.Ads.Unit.Type.REWARDED -> "rv"
                MarsConfig.AdsConfig.Ads.Unit.Type.NATIVE -> "nat"
                else -> "unknown"
            }

            if (type == "unknown") {
                return // 如果广告类型未知，则不执行任何操作
            }

            val params = mutableMapOf<String, Any>(
                    "af_adrev_ad_type" to unit.type.toString(),
                    "af_adrev_mediated_network_name" to unit.source.toString(),
                    "af_adrev_placement_id" to unit.unitId
            )

            // 仅在错误事件中附加错误码和错误信息
            if (methodName == "error") {
                params["errorCode"] = errorCode
                params["errorMessage"] = errorMessage
            }
            Logger.debug("log af_ad_${methodName}_$type to Appsflyer,params is :$params")
            // Uses the activity cached by getInstance as the context for the AppsFlyer call.
            AppsFlyerLib.getInstance().trackEvent(context, "af_ad_${methodName}_$type", params.toMap())
        }

        fun reportAdError(adPlacement: String, methodName: String, errorCode: Int = -1, errorMessage: String = "") {
            // Only a MOPUB-source unit whose name equals the placement is tracked, and the first
            // match wins if names repeat; with no match nothing is sent.
            val unit = adUnits?.firstOrNull { it.name == adPlacement && it.source == MarsConfig.AdsConfig.Ads.Unit.Source.MOPUB }
            unit?.let { trackAdEvent(it, methodName, errorCode, errorMessage) }
        }

        fun requestAd(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
            // Leaves the error fields at their defaults, and trackAdEvent omits them because
            // methodName is not "error".
            trackAdEvent(adUnit, "request")
        }
    }
}
