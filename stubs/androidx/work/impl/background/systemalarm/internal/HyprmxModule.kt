// Stand-in for HyprMX (ad SDK): its application module and the controllers the module builds.
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.NetworkController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import org.json.JSONObject

interface ApplicationModule {
    val context: Context
    val distributorId: String
    val userId: String
    val scope: CoroutineScope
    val threadAssert: ThreadAssert
    val networkController: NetworkController
    val platformData: PlatformData
    val jsEngine: JsEngine
    val clientErrorController: ClientErrorControllerIf
    val powerSaveModeListener: PowerSaveModeListener
    val cacheController: CacheController
    val preloadedVastData: PreloadedVastCache
    val initializationController: InitializationController
    val mraidController: MraidController
    val preferenceController: PreferenceController
    val consentStatus: ConsentStatus
    val consentController: ConsentController
    val storageHelper: StorageHelper
    val eventController: EventController
    val placementController: PlacementController
    val imageCacheManager: ImageCache
    val preloadController: PreloadController
    val updateController: UpdateController
    var adComponents: AdComponents?
    val storePictureManager: StorePictureManager

    fun createAdSession(
        applicationModule: ApplicationModule, ad: Ad, activityResultListener: ActivityResultListener,
        sessionId: String?, timestamp: Long, catalogFrameParams: String,
        trampolineChannel: CancellableIterable<TrampolineEvent>, adProgressTracking: AdProgressTracking
    ): AdSession

    fun createRequiredInformationController(
        activityResultListener: ActivityResultListener, imageCacheManager: ImageCache, platformData: PlatformData,
        preloadedVastData: PreloadedVastCache, uiComponents: UiComponents, requiredInformation: List<RequiredInformation>
    ): RequiredInformationController

    fun createAdUiController(activityResultListener: ActivityResultListener, uiComponents: UiComponents): AdUiController

    fun createOfferViewer(
        applicationModule: ApplicationModule, offer: OfferData, callbacks: PresentationCallbacks,
        omCustomData: String?, offerTimeoutInSeconds: Long, params: String,
        events: ReceiveChannel<PresentationEvent>, parameters: JSONObject
    ) = OfferViewer(offer, events, parameters)

    fun createNoOffersView(callbacks: PresentationCallbacks, uiComponents: UiComponents) = NoOffersView(callbacks, uiComponents)

    fun createRequiredInfoView(
        callbacks: PresentationCallbacks, appInfo: JSONObject, platformData: PlatformData,
        userDataParameters: JSONObject, uiComponents: UiComponents, requiredInformation: List<RequiredInformation>
    ) = RequiredInfoView(callbacks, requiredInformation)

    fun getAppInfo() = JSONObject().put("bundleId", context.packageName)
    fun getUserDataParameters() = JSONObject()
    fun getSdkConfig() = JSONObject()
}

open class Ad(private val type: String) {
    fun getType() = type
}

interface ActivityResultListener
interface TrampolineEvent
interface AdSession
interface InitializationController
interface PreferenceController
interface ConsentController
interface StorageHelper
interface EventController
interface PlacementController
interface UpdateController
interface RequiredInformationController
interface AdUiController

class AdSessionModule(
    val applicationModule: ApplicationModule, val ad: Ad, val activityResultListener: ActivityResultListener,
    val sessionId: String?, val timestamp: Long, val catalogFrameParams: String,
    val trampolineChannel: CancellableIterable<TrampolineEvent>, val factory: AdProgressTracking
)

class AdSessionImpl(val module: AdSessionModule) : AdSession
class AdComponents
class DefaultInitializationController(
    jsEngine: JsEngine, platformData: PlatformData, clientErrorController: ClientErrorControllerIf,
    context: Context, scope: CoroutineScope, threadAssert: ThreadAssert
) : InitializationController
class DefaultPreferenceController(context: Context, jsEngine: JsEngine, scope: CoroutineScope, threadAssert: ThreadAssert) :
    PreferenceController
class DefaultConsentController(jsEngine: JsEngine, val consentStatus: ConsentStatus, scope: CoroutineScope) : ConsentController
class DefaultStorageHelper(context: Context) : StorageHelper
class LocalStorageController(context: Context, jsEngine: JsEngine)
class DefaultEventController(
    jsEngine: JsEngine, distributorId: String, userId: String, platformData: PlatformData,
    clientErrorController: ClientErrorControllerIf, networkController: NetworkController, threadAssert: ThreadAssert
) : EventController
class DefaultPlacementController(jsEngine: JsEngine, parameterLists: ParameterCollectorIf) : PlacementController
class DefaultUpdateController(
    networkController: NetworkController, storageHelper: StorageHelper, clientErrorController: ClientErrorControllerIf
) : UpdateController
class PreloadController(
    jsEngine: JsEngine, clientErrorController: ClientErrorControllerIf, cacheController: CacheController,
    mraidController: MraidController, imageCache: ImageCache, context: Context, scope: CoroutineScope
)
class DefaultRequiredInformationController(
    activityResultListener: ActivityResultListener, imageCacheManager: ImageCache, platformData: PlatformData,
    preloadedVastData: PreloadedVastCache, uiComponents: UiComponents, val requiredInformation: List<RequiredInformation>
) : RequiredInformationController
class DefaultAdUiController(activityResultListener: ActivityResultListener, val uiComponents: UiComponents) : AdUiController

/** Keeps no preloaded views: clearing a placement or a view has nothing to drop. */
open class MraidController(
    context: Context,
    parameterLists: ParameterCollectorIf,
    clientErrorController: ClientErrorControllerIf,
    powerSaveModeListener: PowerSaveModeListener,
    threadAssert: ThreadAssert
) {
    open fun clearPlacement(placementName: String) {}
    internal open fun removePreloadView(view: MraidPreloadView) {}
}
