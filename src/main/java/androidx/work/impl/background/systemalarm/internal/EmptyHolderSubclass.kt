package androidx.work.impl.background.systemalarm.internal

/**
 * Adds nothing to EmptyHolder and stays open for further subclasses.
 */
private open class EmptyHolderSubclass : EmptyHolder()
