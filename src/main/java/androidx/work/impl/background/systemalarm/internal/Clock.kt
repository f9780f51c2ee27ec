/*
 * Abstract time source whose subclasses return the current time as a Long.
 */
package androidx.work.impl.background.systemalarm.internal

abstract class Clock {
    abstract fun now(): Long
}
