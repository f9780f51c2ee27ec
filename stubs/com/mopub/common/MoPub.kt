// Stand-in for the MoPub SDK (ad service): not the real SDK, only the members the SDK calls.
// Init finishes on the main looper; the personal info manager answers as for a user outside GDPR.
package com.mopub.common

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mopub.common.logging.MoPubLog
import com.mopub.common.privacy.PersonalInfoManager

object MoPub {
    private val personalInfoManager = PersonalInfoManager()
    var initialized = false
        private set

    @JvmStatic
    fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener?) {
        Handler(Looper.getMainLooper()).post {
            initialized = true
            listener?.onInitializationFinished()
        }
    }

    @JvmStatic
    fun getPersonalInformationManager(): PersonalInfoManager? = if (initialized) personalInfoManager else null

    @JvmStatic
    fun onPause(activity: Activity) {}

    @JvmStatic
    fun onResume(activity: Activity) {}

    @JvmStatic
    fun onStop(activity: Activity) {}
}

class MoPubReward(val label: String, val amount: Int)

interface SdkInitializationListener {
    fun onInitializationFinished()
}

class SdkConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun withLogLevel(logLevel: MoPubLog.LogLevel) = this
        fun withAdditionalNetwork(adapterConfigurationClass: String) = this
        fun withMediatedNetworkConfiguration(adapterConfigurationClass: String, configuration: Map<String, String>) = this
        fun build() = SdkConfiguration(adUnitId)
    }
}
