// Stand-in for the AppsFlyer SDK (attribution service): not the real SDK, only the members the SDK
// calls. It keeps what it is given so a test can read it; conversion data arrives only when a test
// hands it to the registered listener.
package com.appsflyer

import android.app.Application
import android.content.Context

class AppsFlyerLib private constructor() {
    class TrackedEvent(val name: String, val values: Map<String, Any>?)

    var devKey: String? = null
        private set
    var conversionListener: AppsFlyerConversionListener? = null
        private set
    var tracking = false
        private set
    val trackedEvents = mutableListOf<TrackedEvent>()

    fun setCollectOaid(collect: Boolean) {}

    fun init(key: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        devKey = key
        conversionListener = listener
        return this
    }

    fun startTracking(application: Application) {
        tracking = true
    }

    fun trackEvent(context: Context?, eventName: String, eventValues: Map<String, Any>?) {
        synchronized(trackedEvents) { trackedEvents.add(TrackedEvent(eventName, eventValues)) }
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
