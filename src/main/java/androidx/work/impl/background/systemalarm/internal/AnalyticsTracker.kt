package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.gameanalytics.sdk.GAProgressionStatus
import com.gameanalytics.sdk.GameAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.model.MarsConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends the game's events to AppsFlyer, Firebase Analytics and GameAnalytics. GameAnalytics is
 * started with the keys of the event config.
 */
class AnalyticsTracker(private val activity: Activity, eventConfig: MarsConfig.EventConfig) {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)

    init {
        GameAnalytics.initialize(activity, eventConfig.gameKey, eventConfig.secretKey)
    }

    /** Ready once constructed: GameAnalytics is started in init. */
    fun isReady(): Boolean = true

    /**
     * Tracks an AppsFlyer event with the keys and values of a JSON object. Malformed JSON sends
     * nothing.
     */
    fun trackAppsFlyerEvent(eventName: String, jsonKeyValuePairs: String) {
        val values = toMap(jsonKeyValuePairs) ?: return
        AppsFlyerLib.getInstance().trackEvent(activity, eventName, values)
    }

    /**
     * Logs a Firebase event whose parameters are the keys and values of a JSON object, or none.
     */
    fun logFirebaseEvent(eventName: String, params: String?) {
        val bundle = if (params == null) null else Bundle().apply {
            val values = toMap(params) ?: return
            values.forEach { (key, value) -> putString(key, value.toString()) }
        }
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * GameAnalytics has three custom dimensions, numbered 1 to 3; another index is ignored.
     */
    fun setCustomDimension(index: Int, dimension: String) {
        when (index) {
            1 -> GameAnalytics.setCustomDimension01(dimension)
            2 -> GameAnalytics.setCustomDimension02(dimension)
            3 -> GameAnalytics.setCustomDimension03(dimension)
            else -> Logger.warning("custom dimension index $index is not 1, 2 or 3")
        }
    }

    fun addDesignEvent(eventName: String, value: Double) {
        GameAnalytics.addDesignEvent(eventName, value)
    }

    /**
     * The status is 1 for start, 2 for complete and 3 for fail.
     */
    fun addProgressionEvent(status: Int, world: String, stage: String, level: String, duration: Int) {
        val progressionStatus = when (status) {
            1 -> GAProgressionStatus.Start
            2 -> GAProgressionStatus.Complete
            3 -> GAProgressionStatus.Fail
            else -> GAProgressionStatus.Undefined
        }
        GameAnalytics.addProgressionEvent(progressionStatus, world, stage, level, duration)
    }

    private fun toMap(json: String): Map<String, Any>? = try {
        val jsonObject = JSONObject(json)
        jsonObject.keys().asSequence().associateWith { jsonObject.get(it) }
    } catch (e: JSONException) {
        Logger.error("event values are not a JSON object: $json", e)
        null
    }
}
