/*
 * Stands in for a closed channel as a list node. Send and receive attempts get the node itself or
 * the resume token back. The exception to throw is built from the stored cause, falling back to a
 * closed-send or closed-receive exception when the cause is null.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package androidx.work.impl.background.systemalarm.internal

import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException

internal class ClosedChannel<E>(
    @JvmField val cause: Throwable?
) : ListNodeBase(), ChannelOrClosed<E> {
    override fun offer(token: Any) {
        if (kotlinx.coroutines.ASSERTIONS_ENABLED && token !== RESUME_TOKEN) throw AssertionError()
    }

    override fun poll(): Any {
        asSend()
        return this
    }

    override fun removeIfPresent(o: Any?): Any = RESUME_TOKEN

    /**
     * When the cause is null, every read of either property creates a new exception instance.
     */
    val sendException: Throwable
        get() = cause ?: ClosedSendChannelException("Channel was closed")
    val receiveException: Throwable
        get() = cause ?: ClosedReceiveChannelException("Channel was closed")

    override fun tryReceive(): Any {
        asReceive()
        return this
    }

    override fun checkToken(token: Any) {
        if (kotlinx.coroutines.ASSERTIONS_ENABLED && token !== RESUME_TOKEN) throw AssertionError()
    }

    override fun tryResumeSend(element: E, idempotent: Any?): Any = RESUME_TOKEN

    override fun toString(): String = "Closed[$cause]"

    fun asReceive(): ClosedChannel<E> = this

    fun asSend(): ClosedChannel<E> = this
}
