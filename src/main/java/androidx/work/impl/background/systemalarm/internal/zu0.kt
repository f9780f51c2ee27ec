package androidx.work.impl.background.systemalarm.internal

import kotlinx.coroutines.j

/**
 * Holds d with e: B returns d, while A and C delegate to e.
 */
class zu0(
    private val d: Any?,
    cont: j<Unit>
) : xu0() {
    @JvmField
    val e: j<Unit> = cont

    override fun A(token: Any) {
        e.m(token)
    }

    override fun B(): Any? = d
    override fun C(o: Any?): Any? = e.c(Unit, o)
    override fun toString(): String = "SendElement(${B()})"
}
