/*
 * Generic callable that accepts any number of nullable arguments and returns R.
 */
package androidx.work.impl.background.systemalarm.internal

interface VarargsCallable<R> {
    fun call(vararg args: Any?): R
}
