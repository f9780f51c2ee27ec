/*
 * Starts AppsFlyer with a ConversionListener, which later reports the attribution channel back
 * here. Each saved channel gets a new thread running AdIdFetchTask, so the advertising ID lookup
 * stays off the calling thread.
 */
package com.torsavio.internal.utils

import android.app.Application
import android.content.Context

import com.appsflyer.AppsFlyerLib

object AttributionTracker {
  fun saveChannel(context: Context, channelName: String) {
    saveAttribution(context, channelName)
  }

  internal fun saveAttribution(context: Context, channelName: String) {
    val task = AdIdFetchTask(context, channelName)
    Thread(task).start()
  }

  fun initAppsFlyer(app: Application, appKey: String) {
    val appsFlyerLib: AppsFlyerLib = AppsFlyerLib.getInstance()
    appsFlyerLib.setCollectOaid(false)
    appsFlyerLib.init(appKey, ConversionListener(app), app.applicationContext)
    appsFlyerLib.startTracking(app)
  }
}
