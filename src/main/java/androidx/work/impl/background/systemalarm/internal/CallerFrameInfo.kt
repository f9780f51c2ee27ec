package androidx.work.impl.background.systemalarm.internal

/**
 * Frame that exposes its caller frame and its stack trace element.
 */
interface CallerFrameInfo {
    /**
     * Nullable, so a chain of caller frames ends where this is null.
     */
    public val callerFrame: CallerFrameInfo?
    public fun getStackTraceElement(): StackTraceElement
}
