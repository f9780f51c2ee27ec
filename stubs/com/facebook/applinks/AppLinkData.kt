// Stand-in for the Facebook App Links data (sign-in service): not the real SDK, only the members
// the SDK calls. There is no deferred app link unless a test's own call sets deferredTargetUri.
package com.facebook.applinks

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

class AppLinkData(val targetUri: Uri?) {
    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        @JvmStatic
        var deferredTargetUri: Uri? = null

        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, applicationId: String?, completionHandler: CompletionHandler) {
            val appLinkData = deferredTargetUri?.let { AppLinkData(it) }
            Handler(Looper.getMainLooper()).post { completionHandler.onDeferredAppLinkDataFetched(appLinkData) }
        }
    }
}
