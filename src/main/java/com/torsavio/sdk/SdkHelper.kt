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

    fun openFacebookLogin() = helper.openFacebookLogin()

    fun logoutFacebook() = helper.logoutFacebook()

    fun getVersionName(): String = helper.versionName

    fun getChannelName(): String = helper.channelName

    fun getConversionData(): String = helper.conversionData

    fun getCountryCode(): String = helper.countryCode

    fun getDeepLinkUrl(): String = helper.fetchDeepLinkUrl()

    fun getAdvertisingId(): String = helper.advertisementId

    fun getSdkVersion(): String = helper.sdkVersion

    fun openMarketPage() = helper.openMarketPage()
}
