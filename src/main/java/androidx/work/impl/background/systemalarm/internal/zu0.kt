package androidx.work.impl.background.systemalarm.internal

import kotlinx.coroutines.CancellableContinuation

/**
 * Holds d with e: poll returns d, while offer and removeIfPresent delegate to e.
 */
class zu0(
    private val d: Any?,
    cont: CancellableContinuation<Unit>
) : ListNodeBase() {
    @JvmField
    val e: CancellableContinuation<Unit> = cont

    override fun offer(token: Any) {
        e.completeResume(token)
    }

    override fun poll(): Any? = d
    override fun removeIfPresent(o: Any?): Any? = e.tryResume(Unit, o)
    override fun toString(): String = "SendElement(${poll()})"
}
