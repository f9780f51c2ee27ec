/*
 * Declares zs0, an interface with no members.
 */
package androidx.work.impl.background.systemalarm.internal

interface zs0
