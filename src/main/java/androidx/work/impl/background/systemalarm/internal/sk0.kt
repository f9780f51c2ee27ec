package androidx.work.impl.background.systemalarm.internal

/**
 * Result codes of the Facebook login that the game receives.
 */
object sk0 {
    @JvmStatic
    fun a(): Int = 1 // cancelled

    @JvmStatic
    fun b(): Int = 2 // error

    @JvmStatic
    fun c(): Int = 0 // success

    @JvmStatic
    fun d(): Int = 3 // profile could not be read
}
