// Stand-in for the Tapjoy SDK (offerwall service): not the real SDK, only the members the SDK calls.
// Connecting with an SDK key works (an empty key fails); a placement's content loads and shows on
// request, on the main looper. The currency account holds 0 until a test's own creditAccount call.
package com.tapjoy

import android.content.Context
import android.os.Handler
import android.os.Looper

private val main = Handler(Looper.getMainLooper())

interface TJConnectListener {
    fun onConnectSuccess()
    fun onConnectFailure()
}

interface TJEarnedCurrencyListener {
    fun onEarnedCurrency(currencyName: String, amount: Int)
}

class TJError(val code: Int, val message: String)

interface TJPlacementListener {
    fun onRequestSuccess(placement: TJPlacement)
    fun onRequestFailure(placement: TJPlacement, error: TJError)
    fun onContentReady(placement: TJPlacement)
    fun onContentShow(placement: TJPlacement)
    fun onContentDismiss(placement: TJPlacement)
}

object Tapjoy {
    var isConnected = false
        private set
    var userId: String? = null
        private set
    private var earnedCurrencyListener: TJEarnedCurrencyListener? = null
    private var unreportedCurrency = 0

    /** The test's own call: currency the user earned on the offerwall, reported by getCurrencyBalance. */
    @JvmStatic
    fun creditAccount(amount: Int) {
        unreportedCurrency += amount
    }

    @JvmStatic
    fun connect(context: Context, sdkKey: String, listener: TJConnectListener?) {
        main.post {
            isConnected = sdkKey.isNotEmpty()
            if (isConnected) listener?.onConnectSuccess() else listener?.onConnectFailure()
        }
    }

    @JvmStatic
    fun setUserID(userId: String?) {
        this.userId = userId
    }

    @JvmStatic
    fun setEarnedCurrencyListener(listener: TJEarnedCurrencyListener?) {
        earnedCurrencyListener = listener
    }

    /** Tells the earned-currency listener of what was earned since the last call, if anything. */
    @JvmStatic
    fun getCurrencyBalance() {
        main.post {
            if (!isConnected || unreportedCurrency == 0) return@post
            val amount = unreportedCurrency
            unreportedCurrency = 0
            earnedCurrencyListener?.onEarnedCurrency("coins", amount)
        }
    }
}

class TJPlacement(context: Context, val name: String, private val listener: TJPlacementListener) {
    var isContentReady = false
        private set

    fun requestContent() {
        main.post {
            if (!Tapjoy.isConnected) {
                listener.onRequestFailure(this, TJError(-1, "Tapjoy is not connected"))
                return@post
            }
            listener.onRequestSuccess(this)
            isContentReady = true
            listener.onContentReady(this)
        }
    }

    /** Shown and then dismissed, as a user leaving the offerwall would. */
    fun showContent() {
        main.post {
            if (!isContentReady) return@post
            isContentReady = false
            listener.onContentShow(this)
            listener.onContentDismiss(this)
        }
    }
}
