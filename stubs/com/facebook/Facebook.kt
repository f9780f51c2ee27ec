// Stand-in for the Facebook SDK core (sign-in service): not the real SDK, only the members the SDK
// calls. No account is signed in unless a test's own call sets one with setCurrentAccessToken; the
// Graph "me" request answers with that account's profile.
package com.facebook

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

object FacebookSdk {
    var isDebugEnabled = false
        private set
    var autoInitEnabled = false
        private set
    var isFullyInitialized = false
        private set

    @JvmStatic
    fun setIsDebugEnabled(enabled: Boolean) {
        isDebugEnabled = enabled
    }

    @JvmStatic
    fun setAutoInitEnabled(enabled: Boolean) {
        autoInitEnabled = enabled
    }

    @JvmStatic
    fun fullyInitialize() {
        isFullyInitialized = true
    }
}

class AccessToken(val token: String, val profile: JSONObject) {
    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }

        @JvmStatic
        fun isCurrentAccessTokenActive(): Boolean = current != null
    }
}

open class FacebookException(message: String?) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT?)
    fun onCancel()
    fun onError(exception: FacebookException)
}

/**
 * Hands the result of the login screen, which the activity receives, to the registered callback.
 */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = com.facebook.login.LoginManager.LoginCallbackManager()
    }
}

enum class HttpMethod { GET, POST, DELETE }

class GraphRequest(
    private val accessToken: AccessToken?,
    private val graphPath: String,
    private val parameters: Bundle?,
    private val httpMethod: HttpMethod,
    private val callback: Callback
) {
    fun interface Callback {
        fun onCompleted(response: GraphResponse?)
    }

    /**
     * Answers on the main thread, as the real request's callback does.
     */
    fun executeAsync() {
        val profile = if (graphPath == "me" && httpMethod == HttpMethod.GET) accessToken?.profile else null
        Handler(Looper.getMainLooper()).post { callback.onCompleted(GraphResponse(profile)) }
    }
}
