package androidx.work.impl.background.systemalarm.internal

/**
 * Creates a new [SynchronizedLazy] that uses the specified initialization function [initializer].
 */
public fun <T> lazy(initializer: ResultProvider<out T>): Lazy<T> = SynchronizedLazy(initializer)
