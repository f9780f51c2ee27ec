// Stand-in for the AppsFlyer SDK (attribution service): not the real SDK, only the members the SDK calls.
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: Map<String, Any>?)
    fun onConversionDataFail(errorMessage: String?)
    fun onAppOpenAttribution(attributionData: Map<String, String>)
    fun onAttributionFailure(errorMessage: String)
}
