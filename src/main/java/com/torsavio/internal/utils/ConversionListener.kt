/*
 * Reduces AppsFlyer conversion data to a single channel name. It stores that name through
 * AttributionTracker, together with the advertising ID, and stores the raw data as JSON in the
 * shared preferences. A failed conversion passes "unknown", which AdIdFetchTask does not store, so
 * only the advertising ID is written.
 */
package com.torsavio.internal.utils

import android.app.Application
import android.content.Context
import android.text.TextUtils

import com.appsflyer.AppsFlyerConversionListener
import com.google.gson.Gson

internal class ConversionListener(private val app: Application) :
  AppsFlyerConversionListener {

  private fun saveConversionData(context: Context, conversionData: Map<String, Any>?) {
    if (conversionData != null) {
      val editor = context.sharePreference().edit()
      editor.putString("appsflyer_conversion_data", Gson().toJson(conversionData))
      editor.apply()
    }
  }


  override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
    // Null or empty data stores nothing at all, not even the advertising ID.
    if (!conversionData.isNullOrEmpty()) {
      var isFacebook = false
      var isAdwords = false
      var media_source = ""
      var af_channel = ""

      for (attrName in conversionData.keys) {
        if (TextUtils.isEmpty(attrName)) {
          continue
        }
        if (attrName == "is_fb") {
          // The value is converted to a string, so both Boolean true and the string "true" count.
          // A null value becomes "null" and counts as false.
          val isFb = conversionData[attrName].toString()
          if (!TextUtils.isEmpty(isFb)) {
            isFacebook = isFb.equals(true.toString(), ignoreCase = true)
          }
        } else if (attrName == "media_source") {
          media_source = conversionData[attrName].toString()
        } else if (attrName == "af_channel") {
          af_channel = conversionData[attrName].toString()
        }
      }

      isFacebook = isFacebook || "Facebook Ads".equals(media_source, ignoreCase = true)
      isAdwords =
        isAdwords || "adwords".equals(media_source, ignoreCase = true) || "googleadwords_int".equals(
          media_source,
          ignoreCase = true
        )

      // Facebook takes priority over AdWords, then media_source, then af_channel. For example,
      // media_source "googleadwords_int" gives "adwords", and data with none of these hints gives
      // "organic".
      val channel = when {
        isFacebook -> "fb"
        isAdwords -> "adwords"
        media_source.isNotEmpty() -> media_source
        af_channel.isNotEmpty() -> af_channel
        else -> "organic"
      }
      // An install AppsFlyer reports as non-organic is never stored as organic
      val channelName =
        if ("Non-organic" == conversionData["af_status"] && channel == "organic") "Non-organic" else channel

      AttributionTracker.saveChannel(app.applicationContext, channelName)
      saveConversionData(app.applicationContext, conversionData)
    }
  }

  override fun onConversionDataFail(errorMessage: String?) {
    Logger.error("onConversionDataFail error:$errorMessage")
    AttributionTracker.saveAttribution(app.applicationContext, "unknown")
  }

  /**
   * App-open attribution callbacks are ignored.
   */
  override fun onAppOpenAttribution(attributionData: Map<String, String>) {
  }

  override fun onAttributionFailure(errorMessage: String) {
  }
}
