package androidx.work.impl.background.systemalarm.internal

/**
 * An [exception handler][ExceptionHandlerBase] that appends additional exceptions to the suppressed list.
 */
open class SuppressedExceptionHandler : ExceptionHandlerBase() {
  /**
   * The first cause stays the primary error, and each later exception is attached to it.
   */
  override fun handleException(cause: Throwable, exception: Throwable) {
    cause.addSuppressed(exception)
  }
}
