package androidx.work.impl.background.systemalarm.internal

import kotlinx.coroutines.internal.j

abstract class ListNodeBase : j() {
    abstract fun offer(element: Any?)
    abstract fun poll(): Any?
    abstract fun removeIfPresent(element: Any?): Any?
}
