package com.torsavio.sdk

import androidx.annotation.Keep

/**
 * Results of SDK actions, such as "facebookLogin", for the game.
 */
@Keep
interface MessageListener {
    fun onResult(action: String, resultJson: String, errorCode: Int, errorMessage: String)
}
