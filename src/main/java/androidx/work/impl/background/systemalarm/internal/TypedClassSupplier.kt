/*
 * Send operation that can also report an associated class, which may be null.
 */
package androidx.work.impl.background.systemalarm.internal

interface TypedClassSupplier : SendOperation {
    fun getType(): Class<*>?
}
