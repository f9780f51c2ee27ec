/*
 * Callbacks for the stages of one ad: load, failure with a MoPub error code, display, click with
 * an optional intent, reward, dismissal and impression.
 */
package androidx.work.impl.background.systemalarm.internal

import android.content.Intent

import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode

interface MoPubAdListener {

    fun onAdLoaded()
    fun onAdFailed(errorCode: MoPubErrorCode)
    fun onAdShown()
    fun onAdClicked(intent: Intent?)
    fun onAdComplete(moPubReward: MoPubReward)
    fun onAdDismissed()
    fun onAdImpression()
}
