package androidx.work.impl.background.systemalarm.internal

/*
 * Bases that the classes of this package extend. They add no members of their own.
 */

internal open class BaseAlarmReceiver

interface SendOperation

internal open class CoroutineIntrinsicsBase

internal open class CoroutineBaseParent

internal open class CoroutineBaseAdapterParent

internal open class CoroutineImplAdapterParent

internal open class CoroutineStateAdapterParent

internal open class yt0

/**
 * Handles an exception thrown while another one, the cause, is already being handled.
 */
abstract class ExceptionHandlerBase {
    abstract fun handleException(cause: Throwable, exception: Throwable)
}

/**
 * What a channel hands back for a receive or a send: an element's node or its closed marker.
 */
internal interface ChannelOrClosed<in E> {
    fun tryReceive(): Any
    fun checkToken(token: Any)
    fun tryResumeSend(element: E, idempotent: Any?): Any
}

/**
 * The token a resumed send or receive answers with.
 */
@JvmField
internal val RESUME_TOKEN = Any()

/**
 * The initializer a lazy value is computed with.
 */
typealias ResultProvider<T> = () -> T

/**
 * A lazy value that is already computed, as SynchronizedLazy is written when serialized.
 */
internal class SerializedLazy<out T>(override val value: T) : Lazy<T>, java.io.Serializable {
    override fun isInitialized(): Boolean = true

    override fun toString(): String = value.toString()
}
