/*
 * Cancels a consumed iterable. A null cause passes through as null, a CancellationException is
 * reused as is, and any other failure is wrapped in a new CancellationException.
 */
package androidx.work.impl.background.systemalarm.internal

import kotlinx.coroutines.CancellationException

internal fun CancellableIterable<*>.cancelConsumed(cause: Throwable?) {
    val consumed = if (cause == null) null else cause as? CancellationException
        ?: CancellationException("Channel was consumed, consumer had failed", cause)
    cancel(consumed)
}
