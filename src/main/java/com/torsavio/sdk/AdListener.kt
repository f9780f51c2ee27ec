package com.torsavio.sdk

import androidx.annotation.Keep

/**
 * Ad callbacks the game receives; adType is "banner", "inter", "rewarded", "native" or
 * "offerwall", adPlacement the unit's name in the config.
 */
@Keep
interface AdListener {
    fun clicked(adType: String, adPlacement: String)
    fun closed(adType: String, adPlacement: String)
    fun error(adType: String, adPlacement: String, errorCode: Int, errorMessage: String)
    fun initSuccessful()
    fun opened(adType: String, adPlacement: String)
    fun playended(adType: String, adPlacement: String)
    fun ready(adType: String, adPlacement: String)
    fun rewarded(adType: String, adPlacement: String)
    fun shown(adType: String, adPlacement: String)
}
