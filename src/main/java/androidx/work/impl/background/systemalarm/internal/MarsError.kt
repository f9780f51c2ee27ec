package androidx.work.impl.background.systemalarm.internal

/**
 * A native ad that failed to load: the network's error code and message.
 */
class MarsError(val errorCode: Int, override val message: String) : Exception(message)
