package com.torsavio.sdk

import android.app.Activity
import androidx.work.impl.background.systemalarm.internal.tl0
import com.torsavio.sdk.model.MarsConfigManager

/**
 * 事件上报客户端，优先使用已有配置，获取失败时从 Activity 加载配置。
 * Event tracking client that uses the existing configuration, or loads it from the activity when that fails.
 */
class EventTracker(activity: Activity) {

    private val tracker: tl0

    init {
        // getConfig is expected to throw when no config is available yet. That failure is handled
        // by loading the config from the activity.
        val configResult = runCatching { MarsConfigManager.getConfig() }
        val eventConfig = if (configResult.isFailure) {
            // Any exception from loadConfig is not caught and escapes the constructor.
            MarsConfigManager.loadConfig(activity).eventConfig
        } else {
            // Only reached when getConfig did not throw. A null result would still fail here.
            configResult.getOrNull()!!.eventConfig
        }
        tracker = tl0(activity, eventConfig)
    }

    fun isEnabled(): Boolean = tracker.g()

    fun trackEvent(eventName: String, jsonKeyValuePairs: String) {
        tracker.a(eventName, jsonKeyValuePairs)
    }

    fun trackEventLabel(eventName: String, label: String?) {
        tracker.d(eventName, label)
    }

    fun setDimension(index: Int, dimension: String) {
        tracker.h(index, dimension)
    }

    fun trackEventValue(eventName: String, value: Double) {
        tracker.i(eventName, value)
    }

    fun trackLevelProgress(status: Int, world: String, stage: String, level: String, duration: Int) {
        tracker.j(status, world, stage, level, duration)
    }
}
