/*
 * Declares zt0, an open class adding no members to yt0.
 */
package androidx.work.impl.background.systemalarm.internal

internal open class zt0 : yt0()
