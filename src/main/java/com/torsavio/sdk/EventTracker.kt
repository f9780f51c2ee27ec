/*
 * Wraps an AnalyticsTracker built for one activity and forwards each tracking call to it
 * unchanged. Its event configuration comes from MarsConfigManager.getConfig() when that call
 * returns normally, and from loadConfig(activity) when it throws.
 */
package com.torsavio.sdk

import android.app.Activity
import androidx.work.impl.background.systemalarm.internal.AnalyticsTracker
import com.torsavio.sdk.model.MarsConfigManager

/**
 * 事件上报客户端，优先使用已有配置，获取失败时从 Activity 加载配置。
 * Event tracking client that uses the existing configuration, or loads it from the activity when that fails.
 */
class EventTracker(activity: Activity) {

    private val tracker: AnalyticsTracker

    init {
        // Any exception thrown by getConfig is caught here and selects the loadConfig fallback
        // instead of escaping the constructor.
        val configResult = runCatching { MarsConfigManager.getConfig() }
        val eventConfig = if (configResult.isFailure) {
            MarsConfigManager.loadConfig(activity).eventConfig
        } else {
            // Runs only after getConfig returned without throwing, so getOrNull gives that
            // returned value.
            configResult.getOrNull()!!.eventConfig
        }
        tracker = AnalyticsTracker(activity, eventConfig)
    }

    fun isReady(): Boolean = tracker.isReady()

    fun trackEvent(eventName: String, jsonKeyValuePairs: String) {
        tracker.trackAppsFlyerEvent(eventName, jsonKeyValuePairs)
    }

    fun logFirebaseEvent(eventName: String, params: String?) {
        tracker.logFirebaseEvent(eventName, params)
    }

    fun setDimension(index: Int, dimension: String) {
        tracker.setCustomDimension(index, dimension)
    }

    fun trackEventValue(eventName: String, value: Double) {
        tracker.addDesignEvent(eventName, value)
    }

    fun trackLevelProgress(status: Int, world: String, stage: String, level: String, duration: Int) {
        tracker.addProgressionEvent(status, world, stage, level, duration)
    }
}
