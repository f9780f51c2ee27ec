/*
 * Wires together the SDK's shared services as constructor parameters with default values, so a
 * caller can replace any one of them while the rest are built here. Kotlin evaluates defaults in
 * declaration order, so each default may only use parameters declared above it: the scope, thread
 * assert, network controller and platform data come first and are handed to almost every later
 * controller. Building the default error controller also links it back into the JS engine and the
 * thread assert. The three factory methods then build per-ad objects from this module and the
 * arguments they receive.
 */
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.os.PowerManager
import android.webkit.WebView

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.HttpNetworkController
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.powersavemode.DefaultPowerSaveModeListener
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus

/**
 * Some parameters, such as errorCaptureController, localStorageController, preloadedMraidData and
 * parameterController, are plain parameters rather than properties, so they are only reachable
 * inside the constructor defaults or through the properties declared in the body.
 */
class ApplicationModuleImpl(
    applicationContext: Context,
    override val distributorId: String,
    override val userId: String,
    override val scope: CoroutineScope = MainScope() + CoroutineName("HyprMXController"),
    override val threadAssert: ThreadAssert = DefaultThreadAssert(),
    override val networkController: NetworkController = HttpNetworkController(applicationContext),
    override val platformData: PlatformData = PlatformData(
        applicationContext, distributorId, userId, threadAssert = threadAssert
    ),
    override val jsEngine: JsEngine = JsEngineImpl(applicationContext).also {
        /**
         * The default engine gets a fresh WebView built from the engine's own context, replacing
         * whatever webview it held before.
         */
        it.webview = WebView(it.context).apply {
            // Scripts and DOM storage are enabled, which the engine's JavaScript relies on.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Pages loaded from file URLs are kept from reaching content from any origin.
            settings.allowUniversalAccessFromFileURLs = false
        }
        /**
         * The chrome client is handed the engine itself, so browser callbacks can reach back into
         * it.
         */
        it.webview.webChromeClient = JsEngineWebChromeClient(it)
    },
    errorCaptureController: ClientErrorControllerIf = ClientErrorController(
        platformData = platformData,
        jsEngine = jsEngine,
        networkController = networkController,
        threadAssert = threadAssert,
        scope = scope
    ).also {
        (jsEngine as JsEngineImpl).clientErrorController = it
        // The default requires jsEngine to be a JsEngineImpl, since the cast above throws for any
        // other implementation, and it leaves both the engine and the thread assert holding this
        // controller.
        threadAssert.setClientErrorController(it)
    },
    override val powerSaveModeListener: PowerSaveModeListener =
        DefaultPowerSaveModeListener(
            applicationContext,
            applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
            scope
        ),
    override val cacheController: CacheController = CacheController(
        clientErrorController = errorCaptureController,
        appContext = applicationContext,
        networkController = networkController,
        scope = scope,
        assert = threadAssert
    ),
    override val preloadedVastData: PreloadedVastCache = VastCacheSource(cacheController),
    override val initializationController: InitializationController = DefaultInitializationController(
        jsEngine, platformData, errorCaptureController, applicationContext, scope, threadAssert
    ),
    override val mraidController: MraidController = MraidController(
        applicationContext,
        parameterLists = ParameterCollectorGroup(arrayOf<ParameterCollectorIf>(platformData)),
        clientErrorController = errorCaptureController,
        powerSaveModeListener = powerSaveModeListener,
        threadAssert = threadAssert
    ),
    override val preferenceController: PreferenceController = DefaultPreferenceController(
        applicationContext, jsEngine, scope, threadAssert
    ),
    override val consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN,
    override val consentController: ConsentController = DefaultConsentController(
        jsEngine, consentStatus, scope
    ),
    override val storageHelper: StorageHelper = DefaultStorageHelper(applicationContext),
    localStorageController: LocalStorageController = LocalStorageController(applicationContext, jsEngine),
    preloadedMraidData: PreloadedMraidData = PreloadedMraidData(mraidController),
    override val eventController: EventController = DefaultEventController(
        jsEngine,
        distributorId,
        userId,
        platformData,
        errorCaptureController,
        networkController,
        threadAssert
    ),
    override val placementController: PlacementController = DefaultPlacementController(
        jsEngine,
        parameterLists = ParameterCollectorGroup(
            arrayOf<ParameterCollectorIf>(platformData, preloadedVastData, preloadedMraidData)
        )
    ),
    parameterController: RequestParamListener = ParameterController(
        jsEngine, platformData, preloadedVastData, preloadedMraidData, preloadedVastData, powerSaveModeListener, scope
    ),
    override val imageCacheManager: ImageCache = ImageCacheManager(applicationContext, networkController),
    override val preloadController: PreloadController = PreloadController(
        jsEngine,
        errorCaptureController,
        cacheController,
        mraidController,
        imageCacheManager,
        applicationContext,
        scope = scope
    ),
    override val updateController: UpdateController = DefaultUpdateController(
        networkController, storageHelper, errorCaptureController
    ),
    override var adComponents: AdComponents? = null,
    override val storePictureManager: StorePictureManager =
        DefaultFactories.Provider.ParameterRequestHelper.createStorePictureManager(
            networkController, applicationContext
        )
) : ApplicationModule {

    // Holds whatever Context was passed in, not a copy taken from it.
    override val context: Context = applicationContext

    // Makes the constructor-only error controller available through the ApplicationModule
    // interface.
    override val clientErrorController: ClientErrorControllerIf = errorCaptureController

    // Builds a session for one ad from the arguments, with its own progress tracking added.
    override fun createAdSession(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: ActivityResultListener,
        sessionId: String?,
        timestamp: Long,
        catalogFrameParams: String,
        trampolineChannel: CancellableIterable<TrampolineEvent>,
        adProgressTracking: AdProgressTracking
    ): AdSession {
        // The progress-tracking factory is fed this module's jsEngine and userId, the
        // distributorId of the applicationModule argument, and the type reported by the ad.
        return AdSessionImpl(
            AdSessionModule(
                applicationModule,
                ad,
                activityResultListener,
                sessionId,
                timestamp,
                catalogFrameParams,
                trampolineChannel = trampolineChannel,
                factory = DefaultFactories.Provider.ParameterRequestHelper.createAdProgressTracking(
                    jsEngine,
                    applicationModule.distributorId,
                    userId,
                    ad.getType()
                )
            )
        )
    }

    // Builds a controller from the arguments only, not from this module's properties of the same
    // names.
    override fun createRequiredInformationController(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCache,
        platformData: PlatformData,
        preloadedVastData: PreloadedVastCache,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInformation>
    ): RequiredInformationController {
        // Every argument is forwarded unchanged and in the same order.
        return DefaultRequiredInformationController(
            activityResultListener,
            imageCacheManager,
            platformData,
            preloadedVastData,
            uiComponents,
            requiredInformation
        )
    }

    // Builds a UI controller for one ad from the listener and the UI components it receives.
    override fun createAdUiController(
        activityResultListener: ActivityResultListener,
        uiComponents: UiComponents
    ): AdUiController {
        return DefaultAdUiController(activityResultListener, uiComponents)
    }
}
