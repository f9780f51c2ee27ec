// Stand-in for the Fyber SDK (offerwall service): not the real SDK, only the members the SDK calls.
// The user's virtual currency account holds 0 coins until a test's own creditAccount call earns some.
package com.fyber

import android.app.Activity

class Fyber private constructor(private val appId: String) {
    fun withSecurityToken(securityToken: String) = this

    fun withUserId(userId: String) = apply { Fyber.userId = userId }

    fun start() {
        started = appId.isNotEmpty()
    }

    companion object {
        internal var started = false
        internal var unreportedCoins = 0
        var userId: String? = null
            private set

        @JvmStatic
        fun with(appId: String, activity: Activity) = Fyber(appId)

        /** The test's own call: coins the user earned on the offerwall, reported as the next delta. */
        @JvmStatic
        fun creditAccount(coins: Int) {
            unreportedCoins += coins
        }
    }
}
