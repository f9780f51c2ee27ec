package androidx.work.impl.background.systemalarm.internal

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelIterator

/**
 * cancel may be called without a cause, in which case null is passed.
 */
public interface CancellableIterable<out E> {
    public abstract operator fun iterator(): ChannelIterator<E>
    public abstract fun cancel(cause: CancellationException? = null)
}
