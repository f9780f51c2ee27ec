package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.os.Handler
import com.torsavio.sdk.model.MarsConfig

/**
 * Base of the offerwall wrappers: a handler on the main looper for the network's calls, and the coins
 * credited since the game last asked for them.
 */
abstract class AdOfferWallBase(activity: Activity, val adType: String) {
    protected val handler = Handler(activity.mainLooper)
    private var credited = 0

    /** Adds newly credited coins; null, as a missing response gives, adds none. */
    @Synchronized
    fun setReward(reward: Int?) {
        credited += reward ?: 0
    }

    /** The coins credited since the last call, which the game grants now; each coin is returned once. */
    @Synchronized
    fun getCreditedValue(): Int {
        val value = credited
        credited = 0
        return value
    }

    abstract fun getActivity(): Activity

    companion object {
        /** The ad type of a network's offerwall, for example "fyber_offerwall". */
        fun adTypeOf(source: MarsConfig.AdsConfig.Ads.Unit.Source) = "${source.name.lowercase()}_offerwall"
    }
}
