/*
 * Acts as a single entry point that forwards game-facing calls to three helpers: EventTracker for
 * analytics events, RemoteConfigClient for remote values and SdkHelper for device details, store
 * page and Facebook login. Each getter returns whatever the helper returns, including null.
 * Results that arrive asynchronously through DefaultMessageListener, such as those from the
 * Facebook login activity, reach the caller only through the listener passed to
 * setMessageCallBackListener. Results that come before that call are queued and replayed then.
 */
package com.torsavio.sdk

import android.app.Activity
import androidx.annotation.Keep

/**
 * Each default helper is built from the same activity; a caller can pass its own helpers through
 * this primary constructor.
 */
@Keep
class MarsBridge(
        activity: Activity,
        private val event: EventTracker = EventTracker(activity),
        private val remote: RemoteConfigClient = RemoteConfigClient(activity),
        private val support: SdkHelper = SdkHelper(activity)
) {

    /**
     * getInstance uses this one-argument form, which builds the same three helpers as the
     * defaults.
     */
    constructor(activity: Activity) : this(activity, EventTracker(activity), RemoteConfigClient(activity), SdkHelper(activity))

    @Keep
    fun setMessageCallBackListener(listener: MessageListener) {
        // Replays any results queued so far; results after this call go straight to the listener.
        DefaultMessageListener.setRealListener(listener)
    }

    fun facebookLogin() {
        support.openFacebookLogin()
    }

    fun facebookLogout() {
        support.logoutFacebook()
    }

    fun getAppVersionName(): String? {
        return support.getVersionName()
    }

    fun getChannel(): String? {
        return support.getChannelName()
    }

    fun getConversionData(): String? {
        return support.getConversionData()
    }

    fun getCountryCode(): String? {
        return support.getCountryCode()
    }

    fun getDeepLinkUrlScheme(): String? {
        return support.getDeepLinkUrl()
    }

    fun getDeviceId(): String? {
        return support.getAdvertisingId()
    }

    fun getRemoteConfig(key: String): String? = remote.getRemoteString(key)

    fun getSystemVersion(): String? {
        return support.getSdkVersion()
    }

    fun isEventTrackerReady(): Boolean = event.isReady()

    fun isRemoteConfigReady(): Boolean = remote.isReady()

    /**
     * The key-value pairs arrive as one JSON string and are handed to the tracker unparsed.
     */
    fun logAppsFlyerEvent(eventName: String, jsonKeyValuePairs: String) = event.trackEvent(eventName, jsonKeyValuePairs)

    fun logFireBaseEvent(eventName: String, params: String?) = event.logFirebaseEvent(eventName, params)

    fun logGameAnalyticCustomDimension(index: Int, dimension: String) = event.setDimension(index, dimension)

    fun logGameAnalyticEvent(eventName: String, eventValue: Double) = event.trackEventValue(eventName, eventValue)

    fun logGameAnalyticGameProgress(progressStatus: Int, world: String, stage: String, level: String, worldNum: Int) {
        event.trackLevelProgress(progressStatus, world, stage, level, worldNum)
    }

    fun rateUs() {
        support.openMarketPage()
    }

    companion object {
        private var INSTANCE: MarsBridge? = null

        @Keep
        @JvmStatic
        @Synchronized
        fun getInstance(activity: Activity): MarsBridge {
            // Synchronized, so later calls keep the first instance and its helpers and ignore the
            // new activity.
            if (INSTANCE == null) {
                INSTANCE = MarsBridge(activity)
            }
            return INSTANCE as MarsBridge

        }
    }

}
