/*
 * Empty subclass that adds nothing to its parent.
 */
package androidx.work.impl.background.systemalarm.internal

internal open class CoroutineImplAdapter : CoroutineImplAdapterParent()
