package androidx.work.impl.background.systemalarm.internal

/**
 * An offerwall failure as OfferWallListener reports it: the network's message and, where it gives
 * one, its error code (-1 otherwise).
 */
class AdError(message: String?, private val code: Int = -1) {
    private val text = message ?: ""

    fun errorCode() = code

    fun getMessage() = text

    override fun toString() = "AdError(code=$code, message=$text)"
}
