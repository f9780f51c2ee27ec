package androidx.work.impl.background.systemalarm.internal

/**
 * Open and without members, so it exists only to be subclassed.
 */
internal open class EmptyHolder
