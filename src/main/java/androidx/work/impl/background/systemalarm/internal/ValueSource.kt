/*
 * Adds no members to SendOperation beyond its type parameter.
 */
package androidx.work.impl.background.systemalarm.internal

interface ValueSource<T> : SendOperation
