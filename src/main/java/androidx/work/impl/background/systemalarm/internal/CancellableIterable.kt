package androidx.work.impl.background.systemalarm.internal

import java.util.concurrent.CancellationException

/**
 * cancel may be called without a cause, in which case null is passed.
 */
public interface CancellableIterable<out E> {
    public abstract operator fun iterator(): ElementIterator<E>
    public abstract fun cancel(cause: CancellationException? = null)
}
