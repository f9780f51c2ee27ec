/*
 * Open subclass that adds nothing to SuppressedExceptionHandler, which records extra exceptions as
 * suppressed.
 */
package androidx.work.impl.background.systemalarm.internal

open class SuppressedExceptionHandlerImpl : SuppressedExceptionHandler()
