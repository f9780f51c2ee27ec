package androidx.work.impl.background.systemalarm.internal

import kotlin.coroutines.CoroutineContext

/**
 * Interface representing a continuation after a suspension point that returns
 * a value of type `T`.
 */
public interface Continuation<in T> {
    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    public val context: CoroutineContext

    /**
     * Resumes the execution of the corresponding coroutine so that the [result] is
     * returned from the suspension point.
     */
    public fun resumeWith(result: Any?)
}
