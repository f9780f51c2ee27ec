/*
 * Robolectric tests for pieces of the HyprMX SDK: the cache journal and cache controller, the
 * image cache, page-ready and preload timers, the JavaScript bridges between WebViews and
 * controllers, and the video player presenter. idle advances the main looper's virtual clock by an
 * exact number of milliseconds, so timer tests can stop one millisecond short of a deadline and
 * then cross it. Components built with errorController record their client error types in errors,
 * and tests compare that list to the exact types expected. params builds fixed parameter
 * collectors, and lowPower reports power-save mode as on.
 */
package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.HttpNetworkController
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.placement.RewardedPlacementListener
import java.io.File
import java.io.InputStream
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class HyprmxPiecesTest {
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty list.
     */
    private val errors = mutableListOf<ClientErrorType>()
    /**
     * Keeps only the type and drops message and log level, so assertions compare types alone.
     */
    private val errorController = object : ClientErrorControllerIf {
        override fun sendClientError(type: ClientErrorType, message: String, logLevel: Int) {
            errors += type
        }
    }
    /**
     * Always on, which ParameterController hands back to JavaScript through getIsLowPowerEnabled.
     */
    private val lowPower = object : PowerSaveModeListener {
        override fun isPowerSaveModeEnabled() = true
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    // The test thread is the main thread: coroutines on Dispatchers.Main run when its looper idles.
    private val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Runs every main-looper task due within millis of virtual time and moves the clock that far;
     * with 0 it runs only what is due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Each call returns a fresh JSONObject of the given pairs, e.g. params("vast" to 2) yields
     * {"vast":2}; with no pairs it yields an empty object.
     */
    private fun params(vararg values: Pair<String, Any>) = object : ParameterCollectorIf {
        override suspend fun getParameters() = JSONObject(mapOf(*values))
    }

    /**
     * The scope has a plain Job and no dispatcher, so the controller's launched work runs on
     * Dispatchers.Default rather than on the test thread.
     */
    private fun cacheController() = CacheController(
        errorController, context, HttpNetworkController(context), scope = CoroutineScope(Job()), assert = DefaultThreadAssert()
    )

    @Test
    fun cacheJournalStoreWritesLoadsAndDeletesAJournal() = runBlocking {
        // The store keeps its journal in filesDir under the name it is given, so the test can read
        // and corrupt that file directly.
        val store = CacheJournalStore("test_journal", errorController)
        val file = File(context.filesDir, "test_journal")
        // Before any write the file is absent, and loading yields an empty object without
        // recording an error.
        assertEquals(0, store.loadCacheJournal(context).length())
        assertTrue(store.writeCacheJournalToStorage(context, """{"ad":"1"}"""))
        assertEquals("1", store.loadCacheJournal(context).getString("ad"))
        assertTrue(errors.isEmpty())

        // A corrupt file also loads as empty, but unlike the absent file it counts as one failure
        // to load.
        file.writeText("{not json")
        assertEquals(0, store.loadCacheJournal(context).length())
        assertEquals(listOf(ClientErrorType.HYPRErrorTypeFailureToLoad), errors)

        assertTrue(store.deleteCacheJournal(context))
        assertFalse(file.exists())
    }

    @Test
    fun imageCacheManagerDownloadsCachesAndRetrievesABitmap() = runBlocking {
        val png = File(context.filesDir, "image.png")
        // A 4 by 3 PNG reached through a file URI, so the network controller fetches it from disk
        // with no server.
        png.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) }
        val url = png.toURI().toString()
        val manager = ImageCacheManager(context, HttpNetworkController(context))

        // retrieveBitmap fetches and decodes the image and keeps it both in memory, as isMapped
        // shows, and on disk.
        assertEquals(4, (manager.retrieveBitmap(url) as ImageResult.Success).value.width)
        assertTrue(manager.isMapped(url))
        // The disk copy is named by the URL's String.hashCode in cacheDir, so equal URLs share one
        // file.
        assertTrue(File(context.cacheDir, url.hashCode().toString()).exists())
        // With the source gone, a successful read can only come from the cached file.
        png.delete()
        // A second manager has an empty memory cache and reads the cached file.
        val fromDisk = ImageCacheManager(context, HttpNetworkController(context)).retrieveBitmap(url)
        assertEquals(3, (fromDisk as ImageResult.Success).value.height)

        // A URL with nothing behind it yields ImageResult.Error rather than throwing.
        assertTrue(manager.retrieveBitmap(File(context.filesDir, "missing.png").toURI().toString()) is ImageResult.Error)
    }

    @Test
    fun cacheControllerCancelsTheDownloadOfOneAd() = runBlocking {
        // Completed when the fetch begins, so cancelDownloads is only called once the download is
        // in flight.
        val started = CompletableDeferred<Unit>()
        val controller = CacheController(errorController, context, object : NetworkController {
            // This fetch never returns; it ends only when its coroutine is cancelled.
            override suspend fun <T> a(url: String, body: (InputStream) -> T): NetworkResponse<T> {
                started.complete(Unit)
                awaitCancellation()
            }
        }, scope = CoroutineScope(Job()), assert = DefaultThreadAssert())
        // Runs on IO so the runBlocking thread stays free to await started and call
        // cancelDownloads.
        val download = CoroutineScope(Dispatchers.IO).launch { controller.startVideoCacheJob("https://cdn.test/slow.mp4", "ad9") }
        started.await()
        controller.cancelDownloads("ad9")
        // withTimeoutOrNull gives null if the join takes over 5 seconds, so a non-null result
        // means cancelling ad9 ended the download.
        assertNotNull(withTimeoutOrNull(5000) { download.join() })
        // A cancelled download leaves its asset marked incomplete.
        assertFalse(controller.getAssetEntity("https://cdn.test/slow.mp4").cacheComplete)
    }

    @Test
    fun cacheControllerKeepsAdsAndAssetsWithTheirJournals() = runBlocking {
        // The controller uses these two file names for its ad and asset journals; the test seeds
        // both before initialize.
        val adJournal = File(context.filesDir, "hyprmx_cache_journal_internal_vast")
        val assetJournal = File(context.filesDir, "hyprmx_cache_journal_internal_asset")
        // kept is tied to ad1 through its preload id set, while orphan is tied to no ad.
        val kept = AssetCacheEntity("https://cdn.test/kept.mp4").apply { adsToPreloadIdSet += "ad1" }
        val orphan = AssetCacheEntity("https://cdn.test/orphan.mp4")
        // Each journal is a JSON object, keyed by ad id or by CacheController.assetKey of the URL,
        // holding each entry's serialized form.
        adJournal.writeText(JSONObject().put("ad1", """{"adId":"ad1"}""").toString())
        assetJournal.writeText(
            JSONObject().put(CacheController.assetKey(kept.assetUrl), AssetCacheEntity.serialize(kept))
                .put(CacheController.assetKey(orphan.assetUrl), AssetCacheEntity.serialize(orphan)).toString()
        )
        // Rereads the file on every call, so each check sees what the controller last wrote.
        fun journal(file: File) = JSONObject(file.readText())

        val controller = cacheController()
        // initialize loads both journals and drops any asset that no cached ad refers to.
        controller.initialize()
        assertEquals(setOf("ad1"), controller.getAdCache().keys)
        assertEquals("https://cdn.test/kept.mp4", controller.findAssetByAdId("ad1")!!.assetUrl)
        // The asset no ad refers to is dropped, from memory and from its journal.
        assertEquals(listOf(CacheController.assetKey(kept.assetUrl)), journal(assetJournal).keys().asSequence().toList())

        // addAd and commitAsset each write their journal at once, as the file reads right after
        // them show.
        controller.addAd("ad2", AdCacheEntity("ad2", controller))
        assertTrue(journal(adJournal).has("ad2"))
        val asset = AssetCacheEntity("https://cdn.test/new.mp4").apply { adsToPreloadIdSet += "ad2" }
        controller.commitAsset(asset.assetUrl, asset)
        assertTrue(journal(assetJournal).has(CacheController.assetKey(asset.assetUrl)))

        // Removing ad2 also drops its asset link, while ad1 stays cached.
        controller.removeAd("ad2")
        assertFalse(journal(adJournal).has("ad2"))
        assertNull(controller.findAssetByAdId("ad2"))
        assertEquals(setOf("ad1"), controller.getAdCache().keys)

        // clearCache empties memory and deletes both journal files, and no step of this test
        // recorded a client error.
        assertTrue(controller.clearCache())
        assertTrue(controller.getAdCache().isEmpty())
        assertFalse(adJournal.exists() || assetJournal.exists())
        assertTrue(errors.isEmpty())
    }

    @Test
    fun pageReadyTimerTimesOutAndCancels() {
        var timeouts = 0
        val listener = object : PageReadyTimeoutListener {
            override fun onTimeout() {
                timeouts++
            }
        }
        // The timeout fires exactly as idle moves virtual time, so its delay runs on the main
        // looper's clock.
        val timer = PageReadyTimer(CoroutineScope(Job()))
        timer.startPageReadyTimer(1000, listener)
        // At 999 of 1000 ms the timer still runs; the last millisecond fires the listener once and
        // stops the timer.
        idle(999)
        assertTrue(timer.isTimerRunning)
        assertEquals(0, timeouts)
        idle(1)
        assertEquals(1, timeouts)
        assertFalse(timer.isTimerRunning)

        timer.startPageReadyTimer(1000, listener)
        // Cancelled halfway, the second run never fires, even after 2000 ms more.
        idle(500)
        timer.cancel()
        idle(2000)
        assertEquals(1, timeouts)
    }

    @Test
    fun customEventSendersEvaluateTheCustomEventScript() {
        val webView = WebView(context)
        // The detail is written as a JSON string: the apostrophe stays, the real newline becomes
        // the two characters \n, and the event name is quoted too.
        CustomEventSender(webView, "ready", "it's\nnow").send()
        assertEquals(
            """window.dispatchEvent(new CustomEvent("ready", { detail: "it's\nnow" }));""",
            shadowOf(webView).lastEvaluatedJavascript
        )

        // Started on mainScope, so the script is only evaluated once idle runs the coroutine.
        mainScope.launch { CustomEventSender2(webView).sendCustomEvent("closed", "later") }
        idle()
        // Only the start of the script is checked, leaving the detail's form open.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("window.dispatchEvent(new CustomEvent(\"closed\""))
    }

    @Test
    fun videoPlayerPresenterActsOnViewStateEvents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoPlayerViewImpl(activity)
        val video = shadowOf(view.videoView)
        // An unlimited channel so trySend never fails; the presenter reads it through
        // CancellableIterable, whose cancel closes the channel.
        val events = Channel<ViewState>(Channel.UNLIMITED)
        val presenter = VideoPlayerPresenter(view, "file:///video.mp4", object : CancellableIterable<ViewState> {
            override fun iterator() = events.iterator()
            override fun cancel(cause: CancellationException?) = events.cancel(cause)
        }, mainScope)

        // Each event is handled only after idle, when the presenter's coroutine on mainScope takes
        // it from the channel.
        events.trySend(ViewState.Start)
        idle()
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertEquals("file:///video.mp4", video.videoURIString)

        // Tapped toggles the controls: the first tap hides them, the second shows them again.
        events.trySend(ViewState.Tapped)
        idle()
        assertEquals(View.INVISIBLE, view.controlsLayout!!.visibility)
        events.trySend(ViewState.Tapped)
        idle()
        assertEquals(View.VISIBLE, view.controlsLayout!!.visibility)

        // Progress sets remainingTime straight to the value it carries.
        events.trySend(ViewState.Progress(7))
        idle()
        assertEquals(7, presenter.remainingTime)

        val remaining = mutableListOf<Int>()
        view.remainingTimeListener = object : RemainingTimeListener {
            override fun onRemainingTimeChanged(remainingTime: Int) {
                remaining += remainingTime
            }
        }
        // A 30000 ms video seeked to 12000 ms leaves 30000 - 12000 = 18000 ms, the value each
        // countdown report carries; two reports arrive within the 200 ms idle.
        video.setDuration(30000)
        view.videoView.seekTo(12000)
        // The test starts the countdown itself and stores its job on the presenter, so Closed has
        // a job to cancel.
        presenter.job = presenter.launch { CountdownCoroutine(presenter)(this) }
        idle(200)
        assertEquals(listOf(18000, 18000), remaining)

        // Closed cancels the countdown, stops the video and finishes the activity.
        events.trySend(ViewState.Closed)
        idle()
        assertTrue(presenter.job!!.isCancelled)
        assertEquals(ShadowVideoView.STOP, video.currentVideoState)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun applicationModuleBuildsFromItsDefaultsOnTheMainThread() {
        // Builds the module from defaults; the checks confirm that engine, WebView, chrome client,
        // error controller and parameter bridge refer to the same instances.
        val module = ApplicationModuleImpl(context, "distributor", "user")
        val engine = module.jsEngine as JsEngineImpl
        val web = shadowOf(engine.webview)
        assertTrue(engine.webview.settings.javaScriptEnabled)
        assertSame(engine, (web.webChromeClient as JsEngineWebChromeClient).jsEngine)
        assertSame(module.clientErrorController, engine.clientErrorController)
        assertTrue(web.getJavascriptInterface("HYPRRequestParamListener") is ParameterController)
        assertSame(context, module.context)
    }

    @Test
    fun parameterControllerAnswersItsJavaScriptCalls() {
        val engine = JsEngineImpl(context).apply { webview = WebView(context) }
        // Three collectors with distinct keys show which ones each call merges: base alone, or
        // vast and mraid together.
        val controller = ParameterController(
            engine, params("base" to 1), params("vast" to 2), params("mraid" to 3),
            PreloadedVastCacheImpl(cacheController()), lowPower, mainScope
        )
        val web = shadowOf(engine.webview)
        assertSame(controller, web.getJavascriptInterface("HYPRRequestParamListener"))

        // Each getter evaluates a call to the named callback with its arguments and then the
        // merged parameters, e.g. ("ctx", null) gives onCache("ctx", {"vast":2,"mraid":3}) with
        // the null left out; the call runs on mainScope, hence idle.
        controller.getCacheParams("ctx", null, "onCache")
        idle()
        assertEquals("""onCache("ctx", {"vast":2,"mraid":3})""", web.lastEvaluatedJavascript)
        controller.getCatalogFrameParams("p", "onCatalog")
        idle()
        assertEquals("""onCatalog("p", {"base":1})""", web.lastEvaluatedJavascript)
        controller.getErrorParams("oops", "onError")
        idle()
        assertEquals("""onError("oops", {"base":1})""", web.lastEvaluatedJavascript)
        controller.getTrackingParams("4", "https://t.test", "onTrack")
        idle()
        // Arguments are quoted by org.json, which writes each / as \/, so the URL appears escaped.
        assertEquals("""onTrack("4", "https:\/\/t.test", {"base":1})""", web.lastEvaluatedJavascript)
        assertTrue(controller.getIsLowPowerEnabled())
    }

    @Test
    fun presentationControllerAnswersItsJavaScriptCalls() {
        // Built on a real module so the controller registers on that module's engine WebView.
        val module = ApplicationModuleImpl(context, "distributor", "user")
        val engine = module.jsEngine as JsEngineImpl
        val web = shadowOf(engine.webview)
        val delegator = PresentationDelegatorImpl()
        val controller = DefaultPresentationController(
            module, "user", errorController, context, engine, delegator, module.platformData, lowPower, module.threadAssert, mainScope
        )
        assertSame(controller, web.getJavascriptInterface("HYPRPresentationListener"))

        // initialize creates the JavaScript PresentationController, passing the user id as a JSON
        // object.
        controller.initialize()
        idle()
        assertEquals("""const HYPRPresentationController = new PresentationController({"userId":"user"});""", web.lastEvaluatedJavascript)

        // The placement name is JSON-quoted, so its apostrophe passes through unchanged.
        controller.showAd(PlacementImpl("player's pick"))
        idle()
        assertEquals("""HYPRPresentationController.showAd("player's pick");""", web.lastEvaluatedJavascript)

        // A parseable offer starts HyprMXOfferViewerActivity and sets Presentations.offerViewer,
        // whose events channel then receives the trampoline error.
        controller.showWebOffer("""{"type":"web"}""", "{}", 30, "{}")
        idle()
        assertEquals(HyprMXOfferViewerActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        val viewer = Presentations.offerViewer!!
        assertEquals("web", viewer.offer.type)
        controller.onTrampolineError("no trampoline")
        idle()
        assertEquals("no trampoline", (viewer.events.tryReceive().getOrThrow() as PresentationEvent.TrampolineError).error)

        // An offer that is not JSON opens nothing and tells JavaScript the ad was dismissed
        // unfinished.
        controller.showWebOffer("not json", "{}", 30, "{}")
        idle()
        assertEquals("HYPRPresentationController.adDismissed(false);", web.lastEvaluatedJavascript)

        val calls = mutableListOf<String>()
        // The delegator's placement p gets a listener that records each callback as text.
        delegator.getPlacement("p").listener = object : RewardedPlacementListener {
            override fun onAdStarted(placement: PlacementImpl) { calls += "started" }
            override fun onAdClosed(placement: PlacementImpl, finished: Boolean) { calls += "closed $finished" }
            override fun onAdDisplayError(placement: PlacementImpl, error: HyprMXErrors) { calls += "error $error" }
            override fun onAdRewarded(placement: PlacementImpl, rewardName: String, rewardValue: Int) {
                calls += "rewarded $rewardName $rewardValue"
            }
        }
        controller.adStarted("p")
        // The reward value arrives as the string "5" and reaches the listener as the Int 5.
        controller.adRewarded("p", "coins", "5")
        controller.adFinished("p")
        // A display error reaches the listener as DISPLAY_ERROR and also records one
        // HYPRErrorAdDisplay client error.
        controller.adDisplayError("p", "bad")
        // One idle delivers all four calls, in the order they were made.
        idle()
        assertEquals(listOf("started", "rewarded coins 5", "closed true", "error DISPLAY_ERROR"), calls)
        assertEquals(listOf(ClientErrorType.HYPRErrorAdDisplay), errors)
    }

    @Test
    fun mraidPreloadViewAnswersItsJavaScriptCalls() {
        val removed = mutableListOf<String>()
        // One object serves as both the MRAID controller and the preload listener, recording each
        // removal request as text.
        val mraidController = object : MraidController(
            context, params(), errorController, lowPower, DefaultThreadAssert()
        ), MraidPreloadView.PreloadListener {
            override fun clearPlacement(placementName: String) { removed += "clear $placementName" }
            override fun removePreloadView(view: MraidPreloadView) { removed += "remove ${view.placementName}" }
        }
        // Three identical views for three paths: a bridge and a finished preload, a page that
        // never reports ready, and an abort.
        val (view, timedOut, aborted) = List(3) {
            MraidPreloadView(
                context, "p", PreloadHandler(Looper.getMainLooper()), mraidController,
                queryParams = params(), placementId = 1, powerSaveModeListener = lowPower
            )
        }
        val calls = mutableListOf<String>()
        // A dynamic proxy records each bridge call as its method name plus its arguments, e.g.
        // setClosable(true) becomes setClosable[true] and pageReady, with no arguments, stays
        // bare.
        view.appJSInterface = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OfferViewerBridge::class.java)) { _, method, args ->
            calls += method.name + (args?.toList() ?: "")
            null
        } as OfferViewerBridge
        // While a bridge is set, these calls go to it.
        view.setClosable(true)
        view.pageReady()
        view.closeAd()
        assertEquals(listOf("setClosable[true]", "pageReady", "closeAd"), calls)

        // Without a bridge, pageReady and abort go through the preload handler.
        view.appJSInterface = null
        // Preloading takes the ad id from the campaign and registers the view as its own
        // JavaScript interface.
        view.preloadMraidOffer(MraidAd("https://ads.test/offer", 60, Campaign("ad1", "token", 5)), "{}")
        assertEquals("ad1", view.adId)
        assertSame(view, shadowOf(view).getJavascriptInterface("AndroidOfferViewerJavascriptInterface"))
        view.pageReady()
        idle(60_000 - 1)
        assertTrue(view.pageReadyCalled)
        assertTrue(removed.isEmpty())
        idle(1) // the hold timer runs out
        assertEquals(listOf("remove p"), removed)

        removed.clear()
        // A page that never calls pageReady is given up within 5000 ms: the placement is cleared,
        // the view removed and its WebView destroyed.
        timedOut.preloadMraidOffer(MraidAd("https://ads.test/offer", 60, Campaign("ad2", null, 5)), "{}")
        idle(5_000)
        assertEquals(listOf("clear p", "remove p"), removed)
        assertTrue(shadowOf(timedOut).wasDestroyCalled())

        removed.clear()
        // abort removes the view without clearing the placement, unlike the timeout above.
        aborted.abort("ctx")
        idle()
        assertEquals(listOf("remove p"), removed)
    }
}
