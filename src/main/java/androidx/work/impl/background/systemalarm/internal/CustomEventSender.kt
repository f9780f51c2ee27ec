package androidx.work.impl.background.systemalarm.internal

import android.webkit.WebView
import org.json.JSONObject

/**
 * Serves as a helper for sending custom javascript events to the web content.
 */
internal class CustomEventSender(
    private val webView: WebView,
    private val eventName: String,
    private val detail: String,
) {

    /**
     * Sends the javascript event with the given detail to the web content.
     */
    fun send() {
        // The name and detail are quoted as script strings, so the detail reaches page listeners as
        // a string in event.detail. No callback is passed, so the script result is ignored.
        webView.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent(${JSONObject.quote(eventName)}, { detail: ${JSONObject.quote(detail)} }));",
            null,
        )
    }
}
