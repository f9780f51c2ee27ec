// Stand-in for HyprMX (ad SDK): a source of request parameters.
package com.hyprmx.android.sdk.model

import org.json.JSONObject

interface ParameterCollectorIf {
    suspend fun getParameters(): JSONObject
}
