// Stand-in for the MoPub SDK's native ads: not the real SDK, only the members the SDK calls. A request
// returns one ad with fixed texts on the main looper (an empty unit id fails with
// EMPTY_AD_RESPONSE); a prepared view counts the impression and reports clicks on it.
package com.mopub.nativeads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.mopub.network.ImpressionsEmitter

enum class NativeErrorCode(val intCode: Int) { EMPTY_AD_RESPONSE(1), NETWORK_NO_FILL(2) }

class MoPubNative(private val context: Context, private val adUnitId: String, private val listener: MoPubNativeNetworkListener) {
    interface MoPubNativeNetworkListener {
        fun onNativeLoad(nativeAd: NativeAd)
        fun onNativeFail(errorCode: NativeErrorCode)
    }

    fun makeRequest() {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isEmpty()) listener.onNativeFail(NativeErrorCode.EMPTY_AD_RESPONSE)
            else listener.onNativeLoad(NativeAd(adUnitId, "MoPub native ad", "Sponsored content", "Learn more"))
        }
    }
}

class NativeAd(val adUnitId: String, val title: String, val text: String, val callToAction: String) {
    interface MoPubNativeEventListener {
        fun onImpression(view: View)
        fun onClick(view: View)
    }

    private var eventListener: MoPubNativeEventListener? = null
    var destroyed = false
        private set

    fun setMoPubNativeEventListener(listener: MoPubNativeEventListener?) {
        eventListener = listener
    }

    fun prepare(view: View) {
        view.setOnClickListener { eventListener?.onClick(it) }
        Handler(Looper.getMainLooper()).post {
            if (destroyed) return@post
            ImpressionsEmitter.send(adUnitId, "Native")
            eventListener?.onImpression(view)
        }
    }

    fun destroy() {
        destroyed = true
        eventListener = null
    }
}
