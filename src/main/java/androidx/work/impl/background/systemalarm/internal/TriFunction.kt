package androidx.work.impl.background.systemalarm.internal

/**
 * A function with 3 arguments.
 */
public fun interface TriFunction<in T1, in T2, in T3, out R> :
    Function<R> {
    /** Calls this function with the given [t1], [t2], and [t3] as its arguments and returns its result. */
    public operator fun invoke(t1: T1, t2: T2, t3: T3): R
}
