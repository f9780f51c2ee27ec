// Stand-in for the GameAnalytics SDK: not the real SDK, only the members the SDK calls. Events are
// kept where a test can read them.
package com.gameanalytics.sdk

import android.app.Activity

enum class GAProgressionStatus { Undefined, Start, Complete, Fail }

object GameAnalytics {
    var gameKey: String? = null
        private set
    val customDimensions = arrayOfNulls<String>(3)
    val events = mutableListOf<String>()

    @JvmStatic
    fun initialize(activity: Activity, gameKey: String?, secretKey: String?) {
        this.gameKey = gameKey
    }

    @JvmStatic
    fun setCustomDimension01(dimension: String) {
        customDimensions[0] = dimension
    }

    @JvmStatic
    fun setCustomDimension02(dimension: String) {
        customDimensions[1] = dimension
    }

    @JvmStatic
    fun setCustomDimension03(dimension: String) {
        customDimensions[2] = dimension
    }

    @JvmStatic
    fun addDesignEvent(eventId: String, value: Double) {
        events.add("design:$eventId:$value")
    }

    @JvmStatic
    fun addProgressionEvent(status: GAProgressionStatus, progression01: String, progression02: String, progression03: String, score: Int) {
        events.add("progression:$status:$progression01:$progression02:$progression03:$score")
    }
}
