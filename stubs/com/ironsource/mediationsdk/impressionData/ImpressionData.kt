// Stand-in for the ironSource SDK's impression-level revenue data: not the real SDK, only the members
// the SDK calls.
package com.ironsource.mediationsdk.impressionData

import org.json.JSONObject

class ImpressionData(val allData: JSONObject?)

interface ImpressionDataListener {
    fun onImpressionSuccess(impressionData: ImpressionData?)
}
