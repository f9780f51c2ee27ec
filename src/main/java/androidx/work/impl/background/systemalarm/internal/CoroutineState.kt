package androidx.work.impl.background.systemalarm.internal

/**
 * Three states, with ordinals 0, 1 and 2 in declared order.
 */
internal enum class CoroutineState {
    COROUTINE_SUSPENDED,

    UNDECIDED,

    RESUMED
}
