/*
 * Concrete alarm receiver that adds nothing to BaseAlarmReceiver.
 */
package androidx.work.impl.background.systemalarm.internal

internal class DefaultAlarmReceiver : BaseAlarmReceiver()
