package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.content.Context
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.mopub.network.ImpressionData
import com.torsavio.internal.utils.CacheManager
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.model.MarsConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * MoPub impression reporting: each unit's latest impression is kept until the manager reports it,
 * then posted as JSON to the track URL from the config through the shared Volley queue. Without a
 * URL nothing is kept or sent.
 */
object MopubImpressionReporter {
    private var context: Context? = null
    private var trackUrl: String? = null
    private val impressions = ConcurrentHashMap<MarsConfig.AdsConfig.Ads.Unit, ImpressionData>()

    /** Takes the track URL; a null or empty one turns reporting off. */
    fun initialize(activity: Activity, url: String?) {
        context = activity.applicationContext
        trackUrl = url
    }

    /** Keeps the unit's impression, replacing one that was not reported yet. */
    fun keepImpression(unit: MarsConfig.AdsConfig.Ads.Unit, data: ImpressionData?) {
        if (!trackUrl.isNullOrEmpty() && data != null) {
            impressions[unit] = data
        }
    }

    /** Sends the unit's kept impression, if there is one, and forgets it. */
    fun reportImpression(unit: MarsConfig.AdsConfig.Ads.Unit) {
        val data = impressions.remove(unit) ?: return
        val url = trackUrl
        if (url.isNullOrEmpty()) return
        val request = JsonObjectRequest(Request.Method.POST, url, data.jsonRepresentation,
            { Logger.debug("mopub impression of ${unit.name} reported") },
            { Logger.warning("mopub impression of ${unit.name} not reported", it) })
        CacheManager.getRequestQueue(context!!).add(request)
    }
}
