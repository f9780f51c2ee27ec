/*
 * Declares the ad operations the game invokes, each keyed by a placement name except isAdsReady
 * and setUserId. Only interstitials, offerwalls and rewarded videos have a load call. Banners and
 * native ads are only shown and removed, and showNativeAd also takes its layout as a JSON string.
 */
package androidx.work.impl.background.systemalarm.internal

/**
 * The ad calls the game makes by placement name.
 */
interface AdsController {
    /**
     * Returns a whole number of credits for the placement.
     */
    fun getCreditedValue(placementName: String): Int
    fun isAdsReady(): Boolean
    fun isInterstitialReady(placementName: String): Boolean
    fun isOfferWallReady(placementName: String): Boolean
    fun isRewardedVideoReady(placementName: String): Boolean
    fun loadInterstitial(placementName: String)
    fun loadOfferWall(placementName: String)
    fun loadRewardVideo(placementName: String)
    fun removeBanner(placementName: String)
    fun removeNativeAd(placementName: String)
    fun setUserId(userId: String)
    fun showBanner(placementName: String)
    fun showInterstitial(placementName: String)
    fun showNativeAd(placementName: String, nativeAdViewAttributesJson: String)
    fun showOfferWall(placementName: String)
    fun showRewardedVideo(placementName: String)
}
