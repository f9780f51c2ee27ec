/*
 * Exposes CoroutineState.COROUTINE_SUSPENDED as a static field, read again on each access.
 */
package androidx.work.impl.background.systemalarm.internal

internal open class CoroutineSuspendedHolder : CoroutineIntrinsicsBase() {
    companion object {
        @JvmStatic
        val COROUTINE_SUSPENDED: Any
            get() = CoroutineState.COROUTINE_SUSPENDED
    }
}
