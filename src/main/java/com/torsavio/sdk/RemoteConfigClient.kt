/*
 * Wraps a RemoteConfigFetcher for one activity, choosing its remote configuration the same way as
 * EventTracker: MarsConfigManager.getConfig() first, loadConfig(activity) if that throws.
 */
package com.torsavio.sdk

import android.app.Activity
import androidx.work.impl.background.systemalarm.internal.RemoteConfigFetcher
import com.torsavio.sdk.model.MarsConfigManager

/**
 * 远程配置读取入口。
 * Remote configuration access point.
 */
class RemoteConfigClient(activity: Activity) {

    private val config: RemoteConfigFetcher

    init {
        val configResult = runCatching { MarsConfigManager.getConfig() }
        val remoteConfig = if (configResult.isFailure) {
            MarsConfigManager.loadConfig(activity).remoteConfig
        } else {
            configResult.getOrNull()!!.remoteConfig
        }
        config = RemoteConfigFetcher(activity, remoteConfig)
    }

    /**
     * Lookups go straight to the fetcher; nothing here checks isReady first.
     */
    fun getRemoteString(key: String): String = config.getString(key)

    fun isReady(): Boolean = config.isReady()
}
