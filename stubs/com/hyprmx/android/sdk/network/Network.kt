// Stand-in for HyprMX (ad SDK): its network layer; HttpNetworkController really fetches the URL.
package com.hyprmx.android.sdk.network

import android.content.Context
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

sealed class NetworkResponse<out T> {
    class Success<T>(val code: Int, val value: T) : NetworkResponse<T>() {
        fun isResponseCodeSuccessful() = code in 200..299
    }

    class Failure(val error: IOException) : NetworkResponse<Nothing>()
}

interface NetworkController {
    /** Fetches [url] and hands the response body to [body]. */
    suspend fun <T> a(url: String, body: (InputStream) -> T): NetworkResponse<T>
}

class HttpNetworkController(context: Context) : NetworkController {
    override suspend fun <T> a(url: String, body: (InputStream) -> T): NetworkResponse<T> =
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(url).openConnection()
                val value = body(connection.getInputStream())
                NetworkResponse.Success((connection as? HttpURLConnection)?.responseCode ?: 200, value)
            } catch (e: IOException) {
                NetworkResponse.Failure(e)
            }
        }
}
