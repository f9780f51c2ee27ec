/*
 * Answers parameter requests made by JavaScript running in a JS engine. At construction it
 * registers itself as a JavaScript interface. Each callback-style request method launches a
 * coroutine in this controller's scope, collects parameters from the injected collectors, and then
 * evaluates a callback expression in the engine. The script passes the callback function's name,
 * and the call receives string arguments quoted with JSONObject.quote followed by a JSON object
 * literal.
 */
package androidx.work.impl.background.systemalarm.internal

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import androidx.work.impl.background.systemalarm.internal.ParameterRequestHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

@SuppressLint(value = ["AddJavascriptInterface"])
class ParameterController(
    private val jsEngine: JsEngine,
    private val baseParameters: ParameterCollectorIf,
    private val vastParameters: ParameterCollectorIf,
    private val preloadedMraidParameters: ParameterCollectorIf,
    private val preloadedVastCache: PreloadedVastCache,
    private val powerSaveModeListener: PowerSaveModeListener,
    scope: CoroutineScope
) : RequestParamListener, CoroutineScope {

    /**
     * Adds a name to the supplied scope's context, and coroutineContext returns this context, so
     * each launch below runs in this scope and shares its Job.
     */
    private val scope: CoroutineScope = scope + CoroutineName("ParameterControllerImpl")

    init {
        (jsEngine as JsEngineImpl).addJavascriptInterface(this, "HYPRRequestParamListener")
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * A null or empty placement falls back to the general VAST collector, and any other name asks
     * the preloaded VAST cache for that placement's parameters.
     */
    suspend fun getVastParams(placement: String?): JSONObject =
        if (placement == null || placement.isEmpty()) {
            vastParameters.getParameters()
        } else {
            (preloadedVastCache as PreloadedVastCacheImpl).getParams(placement)
        }

    suspend fun getBaseParams(): JSONObject = preloadedMraidParameters.getParameters()

    @JavascriptInterface
    fun getCacheParams(context: String, placementName: String?, callback: String) {
        launch {
            val params = JSONObject()
            // Both parameter sets are merged into one fresh object, with the VAST parameters first
            // and the base parameters second.
            ParameterRequestHelper.merge(params, getVastParams(placementName))
            ParameterRequestHelper.merge(params, getBaseParams())
            println(getVastParams(placementName).toString())
            println(getBaseParams().toString())
            // The context string becomes a quoted JS string literal and params is inserted as an
            // object literal, so a callback named cb yields cb("ctx", {...}).
            ParameterRequestHelper.evaluate(jsEngine, "$callback(${JSONObject.quote(context)}, $params)")
        }
    }

    @JavascriptInterface
    fun getCatalogFrameParams(placementName: String, callback: String) {
        launch {
            ParameterRequestHelper.evaluate(
                jsEngine,
                "$callback(${JSONObject.quote(placementName)}, ${baseParameters.getParameters()})"
            )
        }
    }

    @JavascriptInterface
    fun getErrorParams(errorAsString: String, callback: String) {
        launch {
            ParameterRequestHelper.evaluate(
                jsEngine,
                "$callback(${JSONObject.quote(errorAsString)}, ${baseParameters.getParameters()})"
            )
        }
    }

    @JavascriptInterface
    fun getIsLowPowerEnabled(): Boolean {
        return powerSaveModeListener.isPowerSaveModeEnabled()
    }

    @JavascriptInterface
    fun getTrackingParams(placement: String, trackingURL: String, callback: String) {
        launch {
            ParameterRequestHelper.evaluate(
                jsEngine,
                "$callback(${JSONObject.quote(placement)}, ${JSONObject.quote(trackingURL)}, ${baseParameters.getParameters()})"
            )
        }
    }
}
