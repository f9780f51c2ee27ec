// Stand-in for Firebase Remote Config: not the real library, only the members the SDK calls. A key
// answers its default until a test's own call puts a fetched value in serverValues.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, Any>()
    private val activated = mutableMapOf<String, String>()
    val serverValues = mutableMapOf<String, String>()

    fun setDefaultsAsync(defaults: Map<String, Any>) {
        this.defaults.putAll(defaults)
    }

    fun fetchAndActivate(): Task<Boolean> = Task {
        activated.putAll(serverValues)
        serverValues.isNotEmpty()
    }

    fun getString(key: String): String = activated[key] ?: defaults[key]?.toString() ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
