/*
 * Sets the config's defaults and starts one fetch-and-activate when constructed. ready turns true
 * when that fetch completes, whether or not it succeeded. getString reads the active values,
 * falling back to the defaults.
 */
package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.model.MarsConfig

/**
 * Firebase Remote Config with the config's defaults; ready once the first fetch has completed.
 */
class RemoteConfigFetcher(activity: Activity, remoteConfig: MarsConfig.RemoteConfig) {
    private val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * The completion callback writes this flag and isReady reads it, possibly on different
     * threads.
     */
    @Volatile
    private var ready = false

    init {
        // A config without defaults sets an empty map.
        firebaseRemoteConfig.setDefaultsAsync(remoteConfig.defaults ?: emptyMap())
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            Logger.debug("remote config fetched, successful: ${task.isSuccessful}")
            ready = true
        }
    }

    fun getString(key: String): String = firebaseRemoteConfig.getString(key)

    fun isReady(): Boolean = ready
}
