package com.torsavio.sdk

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.torsavio.internal.utils.Logger
import java.util.Locale

object AppOpenTracker {
    fun trackAppOpen(activity: Activity, source: String) {
        // Lowercased by the root locale, whatever the device's; for example, source "MOPUB" gives
        // "af_session_open_mopub".
        val eventName = "af_session_open_${source.lowercase(Locale.ROOT)}"
        // Whole seconds since the epoch; for example, 1700000000123 ms becomes 1700000000.
        val params = mapOf("af_event_start" to System.currentTimeMillis() / 1000)
        Logger.debug("logAppOpen eventName is:$eventName  to Appsflyer,params is:$params")
        AppsFlyerLib.getInstance().trackEvent(activity, eventName, params)

    }
}
