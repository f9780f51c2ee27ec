/*
 * Abstract lock-free linked list node whose subclasses supply offering, polling and conditional
 * removal of elements.
 */
package androidx.work.impl.background.systemalarm.internal

import kotlinx.coroutines.internal.LockFreeLinkedListNode

abstract class ListNodeBase : LockFreeLinkedListNode() {
    abstract fun offer(element: Any)
    abstract fun poll(): Any?
    abstract fun removeIfPresent(element: Any?): Any?
}
