// Stand-in for the MoPub SDK's impression-level revenue data: not the real SDK, only the members the
// SDK calls. The ad stand-ins emit one impression per ad shown.
package com.mopub.network

import org.json.JSONObject

class ImpressionData(val jsonRepresentation: JSONObject)

interface ImpressionListener {
    fun onImpression(adUnitId: String, data: ImpressionData?)
}

object ImpressionsEmitter {
    private val listeners = mutableListOf<ImpressionListener>()

    @JvmStatic
    fun addListener(listener: ImpressionListener) {
        listeners.add(listener)
    }

    internal fun send(adUnitId: String, adFormat: String) {
        val data = ImpressionData(JSONObject().put("adunit_id", adUnitId).put("adunit_format", adFormat).put("publisher_revenue", 0.001))
        listeners.toList().forEach { it.onImpression(adUnitId, data) }
    }
}
