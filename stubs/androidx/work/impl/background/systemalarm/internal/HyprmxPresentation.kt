// Stand-in for HyprMX (ad SDK): the types its presentation controller names.
package androidx.work.impl.background.systemalarm.internal

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.placement.PlacementListener
import kotlinx.coroutines.channels.ReceiveChannel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

interface Presenter {
    fun initialize()
    fun showAd(placement: PlacementImpl)
}

interface PresentationCallbacks {
    fun requiredInfoCancelled()
    fun requiredInfoCompleted(requiredInfoParams: String)
    fun onAdDismissed(forceClose: Boolean)
    fun onAdRewarded()
}

class PlacementImpl(val placementName: String) {
    var listener: PlacementListener? = null
}

interface PresentationDelegator

/** Holds one placement per name, made on first lookup. */
class PresentationDelegatorImpl : PresentationDelegator {
    private val placements = HashMap<String, PlacementImpl>()
    fun getPlacement(placementName: String) = placements.getOrPut(placementName) { PlacementImpl(placementName) }
}

sealed class PresentationEvent {
    class TrampolineError(val error: String) : PresentationEvent()
    class TrampolineReceived(
        val trampoline: Trampoline, val completionUrl: String, val sdkConfig: String, val impressions: String
    ) : PresentationEvent()
}

sealed class Outcome<out S, out F> {
    class Success<S>(val value: S) : Outcome<S, Nothing>()
    class Failure<F>(val value: F) : Outcome<Nothing, F>()
}

class OfferData(val json: JSONObject, val type: String) {
    companion object {
        fun parse(json: String, requireType: Boolean, clientErrorController: ClientErrorControllerIf): Outcome<OfferData, String> =
            try {
                JSONObject(json).let { Outcome.Success(OfferData(it, if (requireType) it.getString("type") else it.optString("type"))) }
            } catch (e: JSONException) {
                Outcome.Failure("Invalid offer: ${e.message}")
            }
    }
}

class RequiredInformation(val json: JSONObject) {
    companion object {
        fun parse(json: String): Outcome<List<RequiredInformation>, String> = try {
            JSONArray(json).let { a -> Outcome.Success(List(a.length()) { RequiredInformation(a.getJSONObject(it)) }) }
        } catch (e: JSONException) {
            Outcome.Failure(e.message ?: json)
        }
    }
}

class UiComponents(val json: JSONObject) {
    companion object {
        fun fromJson(json: String) = UiComponents(JSONObject(json))
    }
}

class Trampoline(val json: JSONObject) {
    companion object {
        fun fromJson(json: String) = Trampoline(JSONObject(json))
    }
}

class OfferViewer(val offer: OfferData, val events: ReceiveChannel<PresentationEvent>, val parameters: JSONObject)
class NoOffersView(val callbacks: PresentationCallbacks, val uiComponents: UiComponents)
class RequiredInfoView(val callbacks: PresentationCallbacks, val requiredInformation: List<RequiredInformation>)

/** Releases the ad being shown; this stand-in holds none. */
class ActiveAd {
    fun release() {}
}

/** The ad being shown and the views an activity picks up when it starts. */
object Presentations {
    val activeAd = ActiveAd()
    var offerViewer: OfferViewer? = null
    var noOffers: NoOffersView? = null
    var requiredInfo: RequiredInfoView? = null
}
