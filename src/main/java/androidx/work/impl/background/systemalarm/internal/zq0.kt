package androidx.work.impl.background.systemalarm.internal

/**
 * Declares a no-argument invoke that returns R, on top of Function<R>.
 */
interface zq0<R> : Function<R> {
    fun invoke(): R
}
