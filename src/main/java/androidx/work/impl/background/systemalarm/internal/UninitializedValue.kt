package androidx.work.impl.background.systemalarm.internal

/**
 * Stands in the cache of a lazy value until the value is computed.
 */
object UninitializedValue
