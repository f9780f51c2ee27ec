/*
 * An open subclass of CoroutineBaseParent that adds no members.
 */
package androidx.work.impl.background.systemalarm.internal

internal open class CoroutineBase : CoroutineBaseParent()
