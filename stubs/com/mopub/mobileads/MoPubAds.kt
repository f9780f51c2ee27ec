// Stand-in for the MoPub SDK's ads (interstitial, rewarded video, banner view): not the real SDK, only
// the members the SDK calls. Ads load and show on request and report their callbacks on the main
// looper; a unit whose id is empty fails to load with MISSING_AD_UNIT_ID.
package com.mopub.mobileads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.mopub.common.MoPubReward
import com.mopub.network.ImpressionsEmitter

private val main = Handler(Looper.getMainLooper())

enum class MoPubErrorCode(val intCode: Int) {
    NO_FILL(1), MISSING_AD_UNIT_ID(2), VIDEO_NOT_AVAILABLE(3), INTERNAL_ERROR(4)
}

class MoPubInterstitial(private val activity: Activity, private val adUnitId: String) {
    interface InterstitialAdListener {
        fun onInterstitialLoaded(interstitial: MoPubInterstitial?)
        fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?)
        fun onInterstitialShown(interstitial: MoPubInterstitial?)
        fun onInterstitialClicked(interstitial: MoPubInterstitial?)
        fun onInterstitialDismissed(interstitial: MoPubInterstitial?)
    }

    var interstitialAdListener: InterstitialAdListener? = null
    var isReady = false
        private set

    /**
     * Any non-empty id loads here, and loads never fail with NO_FILL, as real MoPub loads can.
     */
    fun load() {
        main.post {
            if (adUnitId.isEmpty()) {
                interstitialAdListener?.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID)
            } else {
                isReady = true
                interstitialAdListener?.onInterstitialLoaded(this)
            }
        }
    }

    /** Shows at once and is dismissed right after, as a user closing it would. */
    fun show(): Boolean {
        if (!isReady) return false
        isReady = false
        main.post {
            interstitialAdListener?.onInterstitialShown(this)
            ImpressionsEmitter.send(adUnitId, "Fullscreen")
            interstitialAdListener?.onInterstitialDismissed(this)
        }
        return true
    }

    fun destroy() {
        interstitialAdListener = null
    }
}

interface MoPubRewardedVideoListener {
    fun onRewardedVideoLoadSuccess(adUnitId: String)
    fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode)
    fun onRewardedVideoStarted(adUnitId: String)
    fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode)
    fun onRewardedVideoClicked(adUnitId: String)
    fun onRewardedVideoClosed(adUnitId: String)
    fun onRewardedVideoCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward)
}

object MoPubRewardedVideos {
    private var listener: MoPubRewardedVideoListener? = null
    private val loaded = mutableSetOf<String>()

    @JvmStatic
    fun setRewardedVideoListener(listener: MoPubRewardedVideoListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun hasRewardedVideo(adUnitId: String) = adUnitId in loaded

    @JvmStatic
    fun loadRewardedVideo(adUnitId: String) {
        main.post {
            if (adUnitId.isEmpty()) {
                listener?.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID)
            } else {
                loaded.add(adUnitId)
                listener?.onRewardedVideoLoadSuccess(adUnitId)
            }
        }
    }

    /** Plays to the end: started, impression, completed with the reward, then closed. */
    @JvmStatic
    fun showRewardedVideo(adUnitId: String) {
        main.post {
            if (!loaded.remove(adUnitId)) {
                listener?.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE)
                return@post
            }
            listener?.onRewardedVideoStarted(adUnitId)
            ImpressionsEmitter.send(adUnitId, "Rewarded Video")
            // The reward is always one unit of coins here, whereas real MoPub passes the reward
            // set for the ad unit.
            listener?.onRewardedVideoCompleted(mutableSetOf(adUnitId), MoPubReward("coins", 1))
            listener?.onRewardedVideoClosed(adUnitId)
        }
    }
}

class MoPubView(context: Context) : FrameLayout(context) {
    interface BannerAdListener {
        fun onBannerLoaded(banner: MoPubView)
        fun onBannerFailed(view: MoPubView?, errorCode: MoPubErrorCode?)
        fun onBannerClicked(view: MoPubView?)
        fun onBannerExpanded(view: MoPubView?)
        fun onBannerCollapsed(view: MoPubView?)
    }

    var bannerAdListener: BannerAdListener? = null
    private var unitId: String? = null
    val adUnitId: String? get() = unitId
    var destroyed = false
        private set

    fun setAdUnitId(adUnitId: String) {
        unitId = adUnitId
    }

    /** A loaded banner counts its impression as it loads. */
    fun loadAd() {
        main.post {
            val id = unitId
            if (destroyed) return@post
            if (id.isNullOrEmpty()) {
                bannerAdListener?.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID)
            } else {
                ImpressionsEmitter.send(id, "Banner")
                bannerAdListener?.onBannerLoaded(this)
            }
        }
    }

    fun destroy() {
        destroyed = true
        bannerAdListener = null
    }
}
