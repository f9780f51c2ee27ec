/*
 * Switches to the main dispatcher and passes an event name and its data to
 * ParameterRequestHelper.sendEvent for the held WebView, so callers on any coroutine context can
 * fire events.
 */
package androidx.work.impl.background.systemalarm.internal

import android.annotation.TargetApi
import android.os.Build
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CustomEventSender2(private val webView: WebView) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    suspend fun sendCustomEvent(eventName: String, eventData: String) {
        withContext(Dispatchers.Main) {
            ParameterRequestHelper.sendEvent(webView, eventName, eventData)
        }
    }
}
