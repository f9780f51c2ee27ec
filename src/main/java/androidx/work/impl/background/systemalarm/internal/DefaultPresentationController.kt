/*
 * Connects native ad presentation to a JavaScript presentation controller that runs inside a
 * JsEngine. Native events such as showAd, dismissal, reward and required-info results become
 * script strings evaluated in the engine. The engine calls back through the @JavascriptInterface
 * methods. Those methods parse offer or required-info JSON, store the built view object in
 * Presentations, then start the matching activity, or notify the placement's listener. Every entry
 * point does its work in a coroutine launched on this object's own scope. initialize must run
 * before any other script, since those scripts reference the HYPRPresentationController constant
 * it defines.
 */
package androidx.work.impl.background.systemalarm.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.RewardedPlacementListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

@SuppressLint("AddJavascriptInterface")
internal class DefaultPresentationController(private val applicationModule: ApplicationModule, val userId: String, val clientErrorController: ClientErrorControllerIf, val context: Context, private val jsEngine: JsEngine, val presentationDelegator: PresentationDelegator, val platformData: PlatformData, powerSaveModeListener: PowerSaveModeListener, assert: ThreadAssert, scope: CoroutineScope) :
    Presenter, PresentationCallbacks, CoroutineScope {

    /**
     * The injected scope gets a coroutine name added and is exposed through coroutineContext, so
     * each launch here inherits the caller's dispatcher and job.
     */
    private val parentScope = scope + CoroutineName("DefaultPresentationController")

    /**
     * This starts as null and is replaced on each successfully parsed offer, so trampoline
     * callbacks that arrive before any offer are dropped by the safe calls below.
     */
    var eventChannel: Channel<PresentationEvent>? = null
        private set

    /**
     * The cast means construction fails with ClassCastException unless jsEngine is a JsEngineImpl.
     */
    init {
        (jsEngine as JsEngineImpl).addJavascriptInterface(this, "HYPRPresentationListener")
    }

    /**
     * Expose the JavaScript 'HYPRPresentationController' API.
     */
    override fun initialize() {
        launch {
            // For userId "u1" the script becomes: const HYPRPresentationController = new
            // PresentationController({"userId":"u1"});
            val params = JSONObject().put("userId", userId)
            val script = "const HYPRPresentationController = new PresentationController($params);"
            jsEngine.evaluate(script)
        }
    }

    /*
    Forward actions to the controller in the JavaScript engine
     */
    override fun showAd(placement: PlacementImpl) {
        launch {
            // quote wraps the name in double quotes and escapes it, so the name is always passed
            // as a JavaScript string literal.
            val script = "HYPRPresentationController.showAd(${JSONObject.quote(placement.placementName)});"
            jsEngine.evaluate(script)
        }
    }

    override fun requiredInfoCancelled() {
        launch {
            jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
        }
    }

    override fun requiredInfoCompleted(requiredInfoParams: String) {
        launch {
            // The parameters are inserted unquoted, so they must already be a valid JavaScript
            // expression, for example JSON object text.
            jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCompletedWithParams($requiredInfoParams);")
        }
    }

    override fun onAdDismissed(forceClose: Boolean) {
        // The release happens on the calling thread, before the dismissal script is queued.
        Presentations.activeAd.release()
        launch {
            // The Boolean interpolates as a bare true or false literal.
            jsEngine.evaluate("HYPRPresentationController.adDismissed($forceClose);")
        }
    }

    override fun onAdRewarded() {
        launch {
            jsEngine.evaluate("HYPRPresentationController.adRewarded();")
        }
    }

    /**
     * All four show offer entry points funnel into presentOffer, and only showVastOffer forwards
     * open measurement custom data.
     */
    @JavascriptInterface
    fun showWebOffer(adJSONString: String, uiComponentsString: String, offerTimeoutInSeconds: Long, params: String) {
        launch {
            presentOffer(adJSONString, offerTimeoutInSeconds, params, null)
        }
    }

    @JavascriptInterface
    fun showWebtrafficOffer(adJSONString: String, uiComponentsString: String, offerTimeoutInSeconds: Long, params: String) {
        launch {
            presentOffer(adJSONString, offerTimeoutInSeconds, params, null)
        }
    }

    @JavascriptInterface
    fun showVastOffer(adJSONString: String, offerTimeoutInSeconds: Long, params: String, omCustomData: String) {
        launch {
            presentOffer(adJSONString, offerTimeoutInSeconds, params, omCustomData)
        }
    }

    @JavascriptInterface
    fun showMraidOffer(adJSONString: String, uiComponentsString: String, placementName: String, offerTimeoutInSeconds: Long, params: String) {
        launch {
            presentOffer(adJSONString, offerTimeoutInSeconds, params, null)
        }
    }

    /**
     * On success it creates a fresh buffered channel and builds the offer viewer around it. The
     * viewer is stored in Presentations before the activity starts, so the activity finds it on
     * launch. On parse failure the offer is treated as a non-forced dismissal, which releases
     * activeAd and calls adDismissed(false) in the engine.
     */
    private fun presentOffer(adJSONString: String, offerTimeoutInSeconds: Long, parameterString: String, openMeasurementCustomData: String?) {
        when (val offerDataResult = OfferData.parse(adJSONString, true, clientErrorController)) {
            is Outcome.Success -> {
                val intent = Intent(context, HyprMXOfferViewerActivity::class.java)
                // Android requires this flag when an activity is started from a context that may
                // not be an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // trampoline events from the JavaScript engine reach the offer viewer through this channel
                eventChannel = Channel(Channel.BUFFERED)
                // The !! cannot fail here because eventChannel was assigned on the previous line.
                Presentations.offerViewer = applicationModule.createOfferViewer(applicationModule, offerDataResult.value, this@DefaultPresentationController, openMeasurementCustomData, offerTimeoutInSeconds, parameterString, eventChannel!!, ParameterRequestHelper.buildParameters(jsEngine, applicationModule.getSdkConfig(), userId, offerDataResult.value.type))
                context.startActivity(intent)
            }
            is Outcome.Failure -> {
                onAdDismissed(false)
            }
        }
    }

    @JavascriptInterface
    fun showNoAd(uiComponentsString: String) {
        launch {
            val intent = Intent(context, HyprMXNoOffersActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The no-offers view is stored before startActivity so the launched activity can pick
            // it up.
            Presentations.noOffers = applicationModule.createNoOffersView(this@DefaultPresentationController, UiComponents.fromJson(uiComponentsString))
            context.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch {
            val intent = Intent(context, HyprMXRequiredInformationActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // On a parse failure no activity is started. The engine is told the required-info step
            // was cancelled instead.
            when (val requiredInfoResult = RequiredInformation.parse(requiredInfoString)) {
                is Outcome.Success -> {
                    Presentations.requiredInfo = applicationModule.createRequiredInfoView(this@DefaultPresentationController, applicationModule.getAppInfo(), platformData, applicationModule.getUserDataParameters(), UiComponents.fromJson(uiComponentsString), requiredInfoResult.value)
                    context.startActivity(intent)
                }
                is Outcome.Failure -> {
                    HyprMXLog.e("Cancelling ad because Required Information is Invalid. ${requiredInfoResult.value}")
                    requiredInfoCancelled()
                }
            }
        }
    }

    @JavascriptInterface
    fun adStarted(placementName: String) {
        launch {
            // The placement is looked up by name and cast to PlacementImpl. A placement without a
            // listener gets no notification.
            val placement: PlacementImpl = (presentationDelegator as PresentationDelegatorImpl).getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdStarted(placement)
        }
    }

    @JavascriptInterface
    fun adFinished(placementName: String) {
        launch {
            val placement: PlacementImpl = (presentationDelegator as PresentationDelegatorImpl).getPlacement(placementName) as PlacementImpl
            // adFinished reports the close as finished (true), while adCanceled reports false.
            placement.listener?.onAdClosed(placement, true)
        }
    }

    @JavascriptInterface
    fun adCanceled(placementName: String) {
        launch {
            val placement: PlacementImpl = (presentationDelegator as PresentationDelegatorImpl).getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdClosed(placement, false)
            // Only the cancel path releases activeAd here. The normal path releases it in
            // onAdDismissed.
            Presentations.activeAd.release()
        }
    }

    @JavascriptInterface
    fun adDisplayError(placementName: String, errorMsg: String) {
        launch {
            val adDisplayErrorString = "adDisplayError with error: $errorMsg"
            HyprMXLog.d(adDisplayErrorString)
            // The display error is logged, passed to the listener as DISPLAY_ERROR and also
            // reported through the client error controller.
            val placement: PlacementImpl = (presentationDelegator as PresentationDelegatorImpl).getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdDisplayError(placement, HyprMXErrors.DISPLAY_ERROR)
            clientErrorController.sendClientError(ClientErrorType.HYPRErrorAdDisplay, adDisplayErrorString, 2)
        }
    }

    @JavascriptInterface
    fun adRewarded(placementName: String, rewardText: String, rewardQuantity: String) {
        launch {
            val placement: PlacementImpl = (presentationDelegator as PresentationDelegatorImpl).getPlacement(placementName) as PlacementImpl
            // The reward is delivered only to a RewardedPlacementListener. A quantity of "10"
            // becomes 10, while non-numeric text throws NumberFormatException inside the
            // coroutine.
            if (placement.listener is RewardedPlacementListener) {
                (placement.listener as RewardedPlacementListener).onAdRewarded(placement, rewardText, rewardQuantity.toInt())
            }
        }
    }

    @JavascriptInterface
    fun onTrampolineError(error: String) {
        launch {
            // Because the channel is buffered, send suspends only when the buffer is full. A null
            // channel drops the event.
            eventChannel?.send(PresentationEvent.TrampolineError(error))
        }
    }

    @JavascriptInterface
    fun onTrampolineReceived(trampoline: String, completionUrl: String, sdkConfig: String, impressions: String) {
        launch {
            // The trampoline JSON is parsed before sending. The other three strings go to the
            // offer viewer unchanged.
            eventChannel?.send(PresentationEvent.TrampolineReceived(Trampoline.fromJson(trampoline), completionUrl, sdkConfig, impressions))
        }
    }

    /**
     * This getter makes every launch in this class run in parentScope's context.
     */
    override val coroutineContext: CoroutineContext
        get() = parentScope.coroutineContext
}
