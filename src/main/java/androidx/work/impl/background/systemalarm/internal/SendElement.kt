package androidx.work.impl.background.systemalarm.internal

import kotlinx.coroutines.CancellableContinuation

/**
 * Holds element with cont: poll returns element, while offer and removeIfPresent delegate to cont.
 */
class SendElement(
    private val element: Any?,
    @JvmField val cont: CancellableContinuation<Unit>
) : ListNodeBase() {
    override fun offer(token: Any) {
        cont.completeResume(token)
    }

    override fun poll(): Any? = element
    override fun removeIfPresent(o: Any?): Any? = cont.tryResume(Unit, o)
    override fun toString(): String = "SendElement(${poll()})"
}
