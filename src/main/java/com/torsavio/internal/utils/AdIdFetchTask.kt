/*
 * Runs on a worker thread. It fetches the advertising ID and stores it in the shared preferences,
 * along with the channel name unless that name is "unknown".
 */
package com.torsavio.internal.utils

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal class AdIdFetchTask(
  private val context: Context,
  private val channelName: String
) : Runnable {
  override fun run() {
    // If the lookup fails for any reason, a placeholder is stored in its place.
    val adId = try {
      val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
      adInfo.id
    } catch (e: Exception) {
      e.printStackTrace()
      " "
    }

    context.sharePreference().edit().apply {
      putString("advertisement_id", adId)
      if (channelName != "unknown") {
        putString("channel_name", channelName)
      }
      apply()
    }
  }
}
