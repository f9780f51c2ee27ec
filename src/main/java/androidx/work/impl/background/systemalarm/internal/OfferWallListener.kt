/*
 * Callbacks through which an offer wall reports opening, availability, errors, closing and
 * rewards.
 */
package androidx.work.impl.background.systemalarm.internal

interface OfferWallListener {
    fun onOpened()
    fun onAvailable()
    fun onError(adError: AdError)
    fun onClosed()
    fun onRewardReceived()
}
