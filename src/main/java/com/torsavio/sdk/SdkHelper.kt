package com.torsavio.sdk

import android.app.Activity
import androidx.work.impl.background.systemalarm.internal.AppLaunchInfo

/**
 * SDK 辅助入口，将调用转交给内部实现。
 * Public entry point that delegates to the internal SDK helper.
 */
class SdkHelper(activity: Activity) {

    /**
     * Each SdkHelper creates its own AppLaunchInfo for this activity. Every method forwards directly to it
     * with no added logic.
     */
    private val helper = AppLaunchInfo(activity)

    fun start() = helper.openFacebookLogin()

    fun stop() = helper.logoutFacebook()

    fun getSessionId(): String = helper.versionName

    fun getUserId(): String = helper.channelName

    fun getAppVersion(): String = helper.conversionData

    fun getChannel(): String = helper.countryCode

    fun getDeviceModel(): String = helper.fetchDeepLinkUrl()

    fun getOsVersion(): String = helper.advertisementId

    fun getNetworkType(): String = helper.sdkVersion

    fun flush() = helper.openMarketPage()
}
