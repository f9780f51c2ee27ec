// Stand-in for the Facebook Audience Network SDK's native ad (ad service): not the real SDK, only the
// members the SDK calls. An ad loads with fixed texts on the main looper (an empty placement id fails);
// a registered view counts the impression and reports clicks on it.
package com.facebook.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

private val main = Handler(Looper.getMainLooper())

class AdError(val errorCode: Int, val errorMessage: String)

interface NativeAdListener {
    fun onAdLoaded(ad: NativeAd)
    fun onError(ad: NativeAd, adError: AdError)
    fun onAdClicked(ad: NativeAd)
    fun onLoggingImpression(ad: NativeAd)
}

/** Colours of the ad's built-in look. */
class NativeAdViewAttributes(context: Context) {
    var backgroundColor = Color.WHITE
    var titleTextColor = Color.BLACK
}

class NativeAd(context: Context, val placementId: String) {
    var advertiserName: String? = null
        private set
    var adBodyText: String? = null
        private set
    var adCallToAction: String? = null
        private set
    var isAdLoaded = false
        private set
    private var listener: NativeAdListener? = null
    private var destroyed = false

    fun loadAd(listener: NativeAdListener) {
        this.listener = listener
        main.post {
            if (placementId.isEmpty()) {
                listener.onError(this, AdError(1002, "Invalid placement id"))
                return@post
            }
            advertiserName = "Audience Network ad"
            adBodyText = "Sponsored content"
            adCallToAction = "Install now"
            isAdLoaded = true
            listener.onAdLoaded(this)
        }
    }

    fun registerViewForInteraction(view: View) {
        view.setOnClickListener { listener?.onAdClicked(this) }
        main.post { if (!destroyed) listener?.onLoggingImpression(this) }
    }

    fun destroy() {
        destroyed = true
        listener = null
    }
}
