package androidx.work.impl.background.systemalarm.internal

/**
 * This object has no members and only serves as a name.
 */
object CoroutineUtils
