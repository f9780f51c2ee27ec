// Stand-in for Google Play services' advertising id: not the real library, only the members the SDK
// calls. It answers as a device without Play services, unless a test's own call sets an id.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    class Info(val id: String)

    @JvmStatic
    var deviceAdvertisingId: String? = null

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info =
        Info(deviceAdvertisingId ?: throw IOException("Google Play services is not available"))
}
