/*
 * Connects a configured list of ad units to the MoPub SDK and relays MoPub's interstitial,
 * rewarded video and banner events to an AdListener under the kinds "inter", "rewarded" and
 * "banner" and the unit's name. SDK initialization starts from a main-thread post: immediately at
 * construction when no unit uses server callbacks, otherwise on each setUserId. All load, show and
 * readiness checks go through the companion's initialized flag, which is set only once MoPub
 * reports that initialization has finished. Callbacks are mapped back to a configured unit through
 * the interstitial map or by unit id, and events for units that cannot be found are dropped.
 * Impressions are kept or reported through MopubImpressionReporter and also sent to AppsFlyer.
 */
package com.torsavio.internal.ads.mopub

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.work.impl.background.systemalarm.internal.MopubImpressionReporter
import androidx.work.impl.background.systemalarm.internal.OfferwallAdMediator
import com.appsflyer.AppsFlyerLib
import com.torsavio.internal.utils.LifeCycleManager
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.AdListener
import com.torsavio.sdk.AdListenerBridge
import com.torsavio.sdk.AdsBridge
import com.torsavio.sdk.model.MarsConfig
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.common.privacy.ConsentDialogListener
import com.mopub.common.privacy.ConsentStatus
import com.mopub.common.privacy.ConsentStatusChangeListener
import com.mopub.common.privacy.PersonalInfoManager
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos
import com.mopub.mobileads.MoPubView
import com.mopub.network.ImpressionData
import com.mopub.network.ImpressionListener
import com.mopub.network.ImpressionsEmitter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class MopubAdsManager(private val activity: Activity, private val marsConfig: MarsConfig.AdsConfig, private val listener: AdListener) : OfferwallAdMediator(activity, marsConfig, listener){

    /**
     * Used to defer createOfferwalls onto the main thread, both from the constructor and from
     * setUserId.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    // When any unit uses server callbacks, SDK init waits until the user id is known
    private val serverCallback = marsConfig.ads.units.any { it.serverCallBack }
    /**
     * Holds at most one interstitial per unit; an entry exists from the moment a load starts until
     * that ad is dismissed or fails, and its presence is what blocks a second load for the same
     * unit.
     */
    private val interstitialAds = ConcurrentHashMap<MarsConfig.AdsConfig.Ads.Unit, MoPubInterstitial>()
    /**
     * Only one banner is kept at a time, whichever unit it belongs to.
     */
    private var bannerView: MoPubView? = null

    /**
     * Forwards pause, resume and stop of tracked activities to MoPub; no other lifecycle events
     * are forwarded.
     */
    private class LifecycleCallbacks:LifeCycleManager.LifeCycleListener(){
        override fun onActivityPaused(activity: Activity) {
            super.onActivityPaused(activity)
            MoPub.onPause(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            MoPub.onResume(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            MoPub.onStop(activity)
        }
    }

    /**
     * One listener is shared by every interstitial, so each callback first finds its unit by
     * looking the instance up in interstitialAds; callbacks from instances no longer in the map
     * are ignored.
     */
    private val interstitialListener = object : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
            findInterstitialUnit(interstitial)?.let {
                listener.clicked("inter", it.name)
            }
        }

        override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
            findInterstitialUnit(interstitial)?.let {
                listener.playended("inter", it.name)
                listener.closed("inter", it.name)
                // Removing the entry lets loadInterstitialUnit() load a new interstitial for this unit.
                interstitialAds.remove(it)
                interstitial?.destroy()
                // The impression is reported only after the entry has been removed and the ad
                // destroyed, so a report happens once per dismissed interstitial.
                MopubImpressionReporter.reportImpression(it)
            }
        }

        override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
            findInterstitialUnit(interstitial)?.let {
                // A null errorCode is reported as code -1 with the text "unknown error".
                listener.error("inter", it.name, errorCode?.intCode?:-1, errorCode?.toString()?:"unknown error")
                // Removing the entry lets a later loadInterstitialUnit() retry this unit.
                interstitialAds.remove(it)
                interstitial?.destroy()
            }
        }

        override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
            findInterstitialUnit(interstitial)?.let {
                listener.ready("inter", it.name)
            }
        }

        override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
            findInterstitialUnit(interstitial)?.let {
                listener.opened("inter", it.name)
                listener.shown("inter", it.name)
            }
        }
    }

    /**
     * Scans every entry and compares values with ==, so the cost grows with the number of kept
     * interstitials; returns null when the instance is not in the map, including after it has been
     * removed.
     */
    private fun findInterstitialUnit(interstitial: MoPubInterstitial?): MarsConfig.AdsConfig.Ads.Unit?{
        return interstitialAds
            .filterValues { it == interstitial }
            .keys
            .firstOrNull()
    }

    // Whether the interstitial of this unit is loaded and ready to show
    override fun isInterstitialUnitReady(adUnit: MarsConfig.AdsConfig.Ads.Unit): Boolean {
        // If the unit has no entry, the safe call yields null and the elvis operator turns that
        // into false.
        return initialized.get() && interstitialAds.containsKey(adUnit) && interstitialAds[adUnit]?.isReady ?: false
    }

    // Whether a rewarded video of this unit is available
    override fun isRewardedVideoUnitReady(adUnit: MarsConfig.AdsConfig.Ads.Unit): Boolean {
        // Availability is asked of MoPub by unit id, not of any state kept in this class.
        return initialized.get() && MoPubRewardedVideos.hasRewardedVideo(adUnit.unitId)
    }

    // Loads an interstitial for this unit unless one is already kept
    override fun loadInterstitialUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        if(initialized.get() && !interstitialAds.containsKey(adUnit)){
            // The entry is stored before load() is called, so findInterstitialUnit can already
            // resolve callbacks that arrive during or after loading.
            val interstitial = MoPubInterstitial(activity, adUnit.unitId)
            interstitial.interstitialAdListener = interstitialListener
            interstitialAds[adUnit] = interstitial
            interstitial.load()
            // Called once for each load actually started; skipped when the guard above rejects the
            // request.
            AdsBridge.requestAd(adUnit)
        }
    }

    /**
     * Registered with MoPub only inside the initialization callback, so rewarded events cannot
     * reach it before then.
     */
    private val rewardedVideoListener = object : MoPubRewardedVideoListener{
        override fun onRewardedVideoClicked(adUnitId: String) {
            findUnitById(adUnitId)?.let {
                listener.clicked("rewarded", it.name)
            }
        }

        override fun onRewardedVideoClosed(adUnitId: String) {
            findUnitById(adUnitId)?.let {
                listener.playended("rewarded", it.name)
                listener.closed("rewarded", it.name)
            }
        }

        override fun onRewardedVideoCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {
            // Only the first id in the set is used; for a set of two ids, only one unit gets the
            // rewarded event and the impression report, whichever id the set yields first.
            adUnitIds.firstOrNull()?.let {
                findUnitById(it)?.let {
                    listener.rewarded("rewarded", it.name)
                    // For rewarded videos the impression is reported on completion, whereas
                    // interstitials report on dismissal and banners on every load.
                    MopubImpressionReporter.reportImpression(it)
                }
            }
        }

        override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
            findUnitById(adUnitId)?.let {
                listener.error("rewarded", it.name, errorCode.intCode, errorCode.toString())
            }
        }

        override fun onRewardedVideoLoadSuccess(adUnitId: String) {
            findUnitById(adUnitId)?.let {
                listener.ready("rewarded", it.name)
            }
        }

        override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
            findUnitById(adUnitId)?.let {
                listener.error("rewarded", it.name, errorCode.intCode, errorCode.toString())
            }
        }

        override fun onRewardedVideoStarted(adUnitId: String) {
            findUnitById(adUnitId)?.let {
                listener.opened("rewarded", it.name)
                listener.shown("rewarded", it.name)
            }
        }

    }

    private fun findUnitById(unitId: String):MarsConfig.AdsConfig.Ads.Unit?{
        // Returns the first configured unit with a matching id, or null for ids not in the config,
        // which makes every callback using it skip unknown units.
        return marsConfig.ads.units.find { it.unitId == unitId }
    }

    override fun isAdsReady(): Boolean {
        return initialized.get()
    }

    // Loads a rewarded video for this unit unless one is already available
    override fun loadRewardVideoUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        // Skips the load while a video for this unit is already available, so repeated calls do
        // not queue duplicate requests.
        if(initialized.get() && !isRewardedVideoUnitReady(adUnit)){
            MoPubRewardedVideos.loadRewardedVideo(adUnit.unitId)
            AdsBridge.requestAd(adUnit)
        }
    }

    private val bannerListener = object : MoPubView.BannerAdListener{
        override fun onBannerClicked(view: MoPubView?) {
            view?.adUnitId?.let {
                findUnitById(it)?.let {
                    listener.clicked("banner", it.name)
                }
            }

        }

        // Expand and collapse events are not relayed.
        override fun onBannerCollapsed(view: MoPubView?) {
        }

        override fun onBannerExpanded(view: MoPubView?) {
        }

        override fun onBannerFailed(view: MoPubView?, errorCode: MoPubErrorCode?) {
            view?.adUnitId?.let {
                findUnitById(it)?.let {
                    // A null errorCode gives the code -1.
                    listener.error("banner", it.name, errorCode?.intCode?:-1, errorCode.toString())
                }
            }
        }

        override fun onBannerLoaded(banner: MoPubView) {
            banner.adUnitId?.let {
                findUnitById(it)?.let {
                    listener.ready("banner", it.name)
                    // Runs on each successful load, so a banner that loads again is reported
                    // again.
                    MopubImpressionReporter.reportImpression(it)
                }
            }
        }

    }

    // Destroys the current banner and detaches it from its container
    override fun removeBannerUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        // Removes whichever banner is current, regardless of the unit passed; the parent cast
        // expects the banner to have been added to a container by showBannerUnit.
        bannerView?.let {
            it.destroy()
            (it.parent as ViewGroup).removeView(it)
            bannerView = null
        }
    }

    // Replaces any current banner with a new one loaded into the container
    override fun showBannerUnit(container: ViewGroup, adUnit: MarsConfig.AdsConfig.Ads.Unit, bannerMode: String) {
        bannerView?.let {
            // Destroying the old banner first keeps the single-banner rule that bannerView relies
            // on.
            removeBannerUnit(adUnit)
        }
        val banner = MoPubView(activity)
        bannerView = banner
        banner.bannerAdListener = bannerListener
        banner.setAdUnitId(adUnit.unitId)
        // Loading starts before the view is attached; load results come back through
        // bannerListener.
        banner.loadAd()
        container.addView(banner)
    }

    // Shows the interstitial of this unit if it is ready
    override fun showInterstitialUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        if(initialized.get()
            && interstitialAds.containsKey(adUnit)
            && isInterstitialUnitReady(adUnit)){
            // The !! relies on isInterstitialUnitReady() having just found this unit's entry.
            interstitialAds[adUnit]!!.show()
        }
    }

    // Shows the rewarded video of this unit if it is available
    override fun showRewardedVideoUnit(adUnit: MarsConfig.AdsConfig.Ads.Unit) {
        if(isRewardedVideoUnitReady(adUnit)){
            MoPubRewardedVideos.showRewardedVideo(adUnit.unitId)
        }
    }

    /**
     * Adds a new emitter listener each time it runs; it runs from the initialization callback.
     */
    private fun registerImpressionListener(){
        ImpressionsEmitter.addListener(object : ImpressionListener{
            override fun onImpression(adUnitId: String, data: ImpressionData?) {
                // toString(2) pretty-prints the JSON with two-space indentation; a null data logs
                // "null".
                Logger.debug("adUnitId is $adUnitId,responseJson is:" + data?.jsonRepresentation?.toString(2))
                findUnitById(adUnitId)?.let {
                    // Kept only for configured units, while the AppsFlyer event below is sent for
                    // every impression.
                    MopubImpressionReporter.keepImpression(it, data)
                }
                // When data or its JSON is null, af_content holds the string "null".
                val params = mapOf("af_content" to data?.jsonRepresentation.toString())
                Logger.debug("send mopub_impression to appsflyer,params is:$params")
                AppsFlyerLib.getInstance().trackEvent(
                    activity, "mopub_impression"
                        , params)

            }
        })
    }

    /**
     * Holds the PersonalInfoManager it was created with, so all dialog calls go to that instance.
     */
    private class ConsentStatusListener(private val personalInfoManager: PersonalInfoManager) : ConsentStatusChangeListener {
        // On any consent status change, load and show the consent dialog when MoPub asks for it.

        override fun onConsentStateChange(
            oldConsentStatus: ConsentStatus,
            newConsentStatus: ConsentStatus,
            canCollectPersonalInformation: Boolean
        ) {
            if (personalInfoManager.shouldShowConsentDialog()) {
                personalInfoManager.loadConsentDialog(object : ConsentDialogListener {
                    override fun onConsentDialogLoaded() { // We have a consent dialog loaded. Show it immediately.
                        personalInfoManager.showConsentDialog()
                    }

                    // A failed dialog load is ignored; nothing here tries to load it again.
                    override fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode) {

                    }
                })
            }
        }
    }

    private fun subscribeConsentListener(){
        // If MoPub returns no PersonalInfoManager, no consent listener is subscribed.
        MoPub.getPersonalInformationManager()?.apply {
            subscribeConsentStatusChangeListener(ConsentStatusListener(this))
        }
    }

    // Initializes the MoPub SDK with the Pangle and Snap mediation settings
    override fun createOfferwalls(userId: String?) {
        super.createOfferwalls(userId)
        // These maps stay empty when the keys are missing or hold empty strings, and they are
        // passed to the mediation settings either way.
        val pangleExtral = hashMapOf<String, String>()
        val snapExtral = hashMapOf<String, String>()
        marsConfig.ads.localExtrals?.get("pangle_sdk_app_id")?.let {
            if(it.isNotEmpty()){
                pangleExtral["app_id"] = it
            }
        }

        marsConfig.ads.localExtrals?.get("snap_app_id")?.let {
            if(it.isNotEmpty()){
                snapExtral["appId"] = it
            }
        }
        // The MoPub app id comes straight from the ads config.
        val sdkConfiguration = SdkConfiguration.Builder(marsConfig.ads.appId)
            .withLogLevel(MoPubLog.LogLevel.INFO)
            .withAdditionalNetwork("com.mopub.mobileads.PangleAdapterConfiguration")
            .withMediatedNetworkConfiguration("com.mopub.mobileads.PangleAdapterConfiguration", pangleExtral)
            .withAdditionalNetwork("com.mopub.mobileads.SnapAdAdapterConfiguration")
            .withMediatedNetworkConfiguration("com.mopub.mobileads.SnapAdAdapterConfiguration", snapExtral)
            .build()

        // May run more than once: once from init, or once per setUserId call when server callbacks
        // are in use.
        MoPub.initializeSdk(activity, sdkConfiguration, object : SdkInitializationListener{
            override fun onInitializationFinished() {
                subscribeConsentListener()
                registerImpressionListener()
                // The flag is set before initSuccessful is called, so loads requested in response
                // to that call already pass the initialized guards.
                initialized.set(true)
                listener.initSuccessful()
                MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener)
                Logger.info("MoPub init success")
            }
        })
    }

    override fun setUserId(userId: String) {
        // Each call posts another createOfferwalls(userId). When no unit uses server callbacks, the user id is
        // ignored here.
        if(serverCallback){
            mainHandler.post(object : Runnable{
                override fun run() {
                    createOfferwalls(userId)
                }
            })
        }
    }

    /**
     * Declared after all listener properties, so they already exist when this runs; the post also
     * lets the constructor finish before initialization begins.
     */
    init {
        LifeCycleManager.getInstance().addListener(LifecycleCallbacks())
        // The tracking URL is null when localExtrals or that key is missing.
        MopubImpressionReporter.initialize(activity, marsConfig.ads.localExtrals?.get("mopub_impression_track_url"))
        if(!serverCallback){
            mainHandler.post(object : Runnable{
                override fun run() {
                    createOfferwalls(null)
                }
            })
        }
    }

    companion object{
        /**
         * Lives in the companion, so it is shared by every instance; once set to true, nothing
         * here sets it back.
         */
        private val initialized = AtomicBoolean(false)

        @Keep
        @JvmStatic
        fun setMessageCallBackListener(messageCallBackListener: AdListener) {
            // Stores the listener globally on AdListenerBridge, independent of any manager
            // instance.
            AdListenerBridge.listener = messageCallBackListener
        }

    }
}
