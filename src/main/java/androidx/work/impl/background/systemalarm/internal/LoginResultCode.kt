package androidx.work.impl.background.systemalarm.internal

/**
 * Result codes of the Facebook login that the game receives.
 */
object LoginResultCode {
    @JvmStatic
    fun cancelled(): Int = 1

    @JvmStatic
    fun error(): Int = 2

    @JvmStatic
    fun success(): Int = 0

    @JvmStatic
    fun profileUnreadable(): Int = 3
}
