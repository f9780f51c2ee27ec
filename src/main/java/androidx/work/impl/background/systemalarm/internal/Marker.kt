/*
 * Empty marker interface with no members, usable as a type tag.
 */
package androidx.work.impl.background.systemalarm.internal

public interface Marker
