// Stand-in for HyprMX (ad SDK): its JavaScript engine, parameter sources and helpers.
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

interface JsEngine {
    suspend fun evaluate(script: String)
}

/** Evaluates scripts in its WebView, on the main thread. */
class JsEngineImpl(val context: Context) : JsEngine {
    lateinit var webview: WebView
    var clientErrorController: ClientErrorControllerIf? = null

    fun addJavascriptInterface(obj: Any, name: String) = webview.addJavascriptInterface(obj, name)

    override suspend fun evaluate(script: String) =
        withContext(Dispatchers.Main) { webview.evaluateJavascript(script, null) }
}

class JsEngineWebChromeClient(val jsEngine: JsEngineImpl) : WebChromeClient()

object ParameterRequestHelper {
    /** Copies every key of [source] into [target]. */
    fun merge(target: JSONObject, source: JSONObject) {
        source.keys().forEach { target.put(it, source.get(it)) }
    }

    suspend fun evaluate(jsEngine: JsEngine, script: String) = jsEngine.evaluate(script)

    fun buildParameters(jsEngine: JsEngine, sdkConfig: JSONObject, userId: String, type: String): JSONObject =
        JSONObject().put("sdkConfig", sdkConfig).put("userId", userId).put("type", type)

    fun toPostData(params: String) = "params=" + URLEncoder.encode(params, "UTF-8")

    fun sendEvent(webView: WebView, eventName: String, eventData: String) = webView.evaluateJavascript(
        "window.dispatchEvent(new CustomEvent(${JSONObject.quote(eventName)}, { detail: ${JSONObject.quote(eventData)} }));",
        null
    )
}

interface StorePictureManager
interface AdProgressTracking

object DefaultFactories {
    object Provider {
        object ParameterRequestHelper {
            fun createStorePictureManager(networkController: NetworkController, context: Context) =
                object : StorePictureManager {}

            fun createAdProgressTracking(jsEngine: JsEngine, distributorId: String, userId: String, type: String) =
                object : AdProgressTracking {}
        }
    }
}

/** The app's identity as request parameters. */
class PlatformData(
    val context: Context,
    val distributorId: String,
    val userId: String,
    threadAssert: ThreadAssert
) : ParameterCollectorIf {
    override suspend fun getParameters(): JSONObject =
        JSONObject().put("distributorId", distributorId).put("userId", userId).put("bundleId", context.packageName)
}

/** The parameters of all its collectors in one object. */
class ParameterCollectorGroup(private val collectors: Array<ParameterCollectorIf>) : ParameterCollectorIf {
    override suspend fun getParameters() =
        JSONObject().also { all -> collectors.forEach { ParameterRequestHelper.merge(all, it.getParameters()) } }
}

/** Logs client errors; it sends nothing. */
class ClientErrorController(
    platformData: PlatformData,
    jsEngine: JsEngine,
    networkController: NetworkController,
    threadAssert: ThreadAssert,
    scope: CoroutineScope
) : ClientErrorControllerIf {
    override fun sendClientError(type: ClientErrorType, message: String, logLevel: Int) =
        HyprMXLog.e("Client error $type: $message")
}

interface PowerSaveModeListener {
    fun isPowerSaveModeEnabled(): Boolean
}

interface RequestParamListener

interface PreloadedVastCache : ParameterCollectorIf

/** The ids of the cached ads, as request parameters. */
class PreloadedVastCacheImpl(private val cacheController: CacheController) : PreloadedVastCache {
    override suspend fun getParameters(): JSONObject = JSONObject().put("cachedAds", JSONArray(cacheController.adCacheMap.keys))
    suspend fun getParams(placement: String) = getParameters().put("placement", placement)
}

typealias VastCacheSource = PreloadedVastCacheImpl

/** Nothing is preloaded in this stand-in: no parameters. */
class PreloadedMraidData(mraidController: MraidController) : ParameterCollectorIf {
    override suspend fun getParameters() = JSONObject()
}
