package androidx.work.impl.background.systemalarm.internal

/**
 * A function with 2 arguments.
 */
public fun interface BiFunction<in T, in U, out R> :
    Function<R> {
    /** Calls this function with the given [p1] and [p2] as its arguments and returns its result. */
    public operator fun invoke(p1: T, p2: U): R
}
