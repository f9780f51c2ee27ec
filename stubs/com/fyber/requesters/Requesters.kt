// Stand-in for the Fyber SDK's requesters: not the real SDK, only the members the SDK calls. Once Fyber
// started, an offerwall request finds offers and a currency request returns the coins earned since the
// last one; before, both fail with SDK_NOT_STARTED. Answers come on the main looper.
package com.fyber.requesters

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.fyber.Fyber
import com.fyber.ads.AdFormat
import com.fyber.currency.VirtualCurrencyErrorResponse
import com.fyber.currency.VirtualCurrencyResponse

private val main = Handler(Looper.getMainLooper())

enum class RequestError(val description: String) {
    SDK_NOT_STARTED("The SDK was not started"), NETWORK_ERROR("A network error occurred")
}

interface RequestCallback {
    fun onAdAvailable(intent: Intent)
    fun onAdNotAvailable(adFormat: AdFormat?)
    fun onRequestError(requestError: RequestError)
}

interface VirtualCurrencyCallback {
    fun onSuccess(response: VirtualCurrencyResponse?)
    fun onError(response: VirtualCurrencyErrorResponse?)
    fun onRequestError(error: RequestError?)
}

class OfferWallRequester private constructor(private val callback: RequestCallback) {
    val parameters = mutableMapOf<String, String>()

    fun closeOnRedirect(closeOnRedirect: Boolean) = this

    fun addParameter(key: String, value: String) = apply { parameters[key] = value }

    fun request(context: Context) {
        main.post {
            if (Fyber.started) callback.onAdAvailable(Intent("com.fyber.OFFER_WALL"))
            else callback.onRequestError(RequestError.SDK_NOT_STARTED)
        }
    }

    companion object {
        @JvmStatic
        fun create(callback: RequestCallback) = OfferWallRequester(callback)
    }
}

class VirtualCurrencyRequester private constructor(private val callback: VirtualCurrencyCallback) {
    fun request(context: Context) {
        main.post {
            if (!Fyber.started) {
                callback.onRequestError(RequestError.SDK_NOT_STARTED)
                return@post
            }
            val delta = Fyber.unreportedCoins
            Fyber.unreportedCoins = 0
            callback.onSuccess(VirtualCurrencyResponse(delta.toDouble(), "coins"))
        }
    }

    companion object {
        @JvmStatic
        fun create(callback: VirtualCurrencyCallback) = VirtualCurrencyRequester(callback)
    }
}
