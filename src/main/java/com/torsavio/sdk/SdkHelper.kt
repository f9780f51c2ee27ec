package com.torsavio.sdk

import android.app.Activity
import androidx.work.impl.background.systemalarm.internal.vl0

/**
 * SDK 辅助入口，将调用转交给内部实现。
 * Public entry point that delegates to the internal SDK helper.
 */
class SdkHelper(activity: Activity) {

    /**
     * Each SdkHelper creates its own vl0 for this activity. Every method forwards directly to it
     * with no added logic.
     */
    private val helper = vl0(activity)

    fun start() = helper.c()

    fun stop() = helper.d()

    fun getSessionId(): String = helper.e()

    fun getUserId(): String = helper.f()

    fun getAppVersion(): String = helper.g()

    fun getChannel(): String = helper.h()

    fun getDeviceModel(): String = helper.i()

    fun getOsVersion(): String = helper.j()

    fun getNetworkType(): String = helper.k()

    fun flush() = helper.l()
}
