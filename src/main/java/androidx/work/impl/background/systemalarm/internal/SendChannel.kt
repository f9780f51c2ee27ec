/*
 * A sink for elements with a suspending send and a non-suspending offer that returns a Boolean.
 */
package androidx.work.impl.background.systemalarm.internal

interface SendChannel<E> {
    suspend fun send(element: E)
    fun offer(element: E): Boolean
}
