/*
 * Loads an MRAID ad into a WebView ahead of display and keeps it until it is shown or dropped. The
 * constructor registers the view with mraidPreloadHandler, which later calls onHoldTimerTimedOut
 * and onPageReadyTimedOut. preloadMraidOffer resets per-ad state, installs a WebViewClient,
 * exposes this view and mraidJSInterface to page script, posts the ad URL and starts both timers.
 * Script calls arrive through the @JavascriptInterface methods and are relayed to appJSInterface
 * once one is attached. Load errors and timeouts on an undisplayed view go through handleError,
 * which cancels pending handler work, removes the view from the controller and destroys it.
 */
package androidx.work.impl.background.systemalarm.internal

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * A MRAID WebView used to display preloaded MRAID ads.
 */
internal class MraidPreloadView constructor(
    applicationContext: Context,
    val placementName: String,
    val mraidPreloadHandler: PreloadHandler,
    private val mraidPreloadedWebViewListener: PreloadListener,
    val mraidJSInterface: MraidJsInterface = MraidJsInterface(),
    queryParams: ParameterCollectorIf,
    val placementId: Long,
    powerSaveModeListener: PowerSaveModeListener
) : MraidWebView(applicationContext, null), PreloadHandler.Listener, OfferViewerBridge {

    /**
     * Receives forwarded script calls; while it is null most bridge methods do nothing, and abort
     * and pageReady instead post tasks to the handler.
     */
    var appJSInterface: OfferViewerBridge? = null

    /**
     * Number of times an offer was preloaded into this view.
     */
    internal var preloadMraidCalled = 0

    /**
     * Both ids are taken from the campaign in preloadMraidOffer and replaced on every later
     * preload.
     */
    internal var rewardToken: String? = null
    internal var adId: String? = null

    /**
     * Reset to false at the start of each preload.
     */
    var pageReadyCalled = false

    /**
     * Mark this view as displayed so that it isn't cleared on timeouts.
     */
    internal var displayed: Boolean = false

    /**
     * True while no ad content is loaded: set in init and cleared by preloadMraidOffer.
     * onPageFinished checks it to ignore a page whose ad was already cleared.
     */
    internal var blankPage = false

    init {

        // Registering here lets the handler deliver timer callbacks to this view before any ad is
        // loaded.
        mraidPreloadHandler.register(this)
        blankPage = true
    }

    /**
     * Forwards the abort signal from the MRAID ad to [appJSInterface], or posts a
     * [ClearCacheTask] when none is attached.
     */
    @JavascriptInterface
    override fun abort(context: String) {
        appJSInterface?.abort(context)
        // Checked after the forward, so when a bridge is attached no ClearCacheTask is posted.
        if (appJSInterface == null) mraidPreloadHandler.post(ClearCacheTask(this))
    }

    /**
     * Implementation of the [PreloadHandler.Listener.onHoldTimerTimedOut] function of the
     * [PreloadHandler.Listener] interface.
     */
    override fun onHoldTimerTimedOut() {
        // A displayed view survives the timer; only undisplayed views are torn down.
        if (!displayed) {
            handleError("Preloaded MRAID ad hold timer timed out for $placementName. " +
                "Clearing from MRAID cache.")
        }
    }

    override fun onPageReadyTimedOut() {
        // Clears the placement in the controller before handleError also removes this view from
        // it.
        if (!displayed) {
            (mraidPreloadedWebViewListener as MraidController).clearPlacement(placementName)
            handleError("Page ready timer timed out during preload for $placementName. " +
                "Clearing from MRAID cache.")
        }
    }

    /**
     * Handle error.
     *
     * @param errorMsg The error message.
     */
    fun handleError(errorMsg: String) {
        // Casts the listener to MraidController, so this path and onPageReadyTimedOut need the
        // PreloadListener passed in to be one.
        HyprMXLog.e(errorMsg)
        // Pending timer messages are cancelled before destroy so no later timeout callback reaches
        // a destroyed view.
        mraidPreloadHandler.removeCallbacksAndMessages(null)
        (mraidPreloadedWebViewListener as MraidController).removePreloadView(this)
        destroy()
    }

    /**
     * Loads the specified ad data into the WebView.
     *
     * @param ad Contains the data used by the MRAID WebView
     */
    @SuppressLint("AddJavascriptInterface")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun preloadMraidOffer(ad: MraidAd, catalogFrameParams: String) {
        HyprMXLog.d("preloadMraidOffer for placement $placementName")
        // Counts preloads on this instance; nothing in this class resets it.
        preloadMraidCalled++

        rewardToken = ad.campaign.rewardToken()

        // Clearing blankPage lets onPageFinished treat the new load as ad content rather than a
        // cleared page.
        blankPage = false
        pageReadyCalled = false
        adId = ad.campaign.getId()
        // Drops timers left from a previous preload so the two started at the end of this method
        // are the only ones pending.
        mraidPreloadHandler.removeCallbacksAndMessages(null)
        setWebViewClient(object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                HyprMXLog.d("WebView onPageStarted for url - $url")

            }

            override fun onPageFinished(view: WebView, url: String) {
                HyprMXLog.d("WebView onPageFinished for url - $url")

                // The first matching case wins: a cleared view is reported as cleared even when
                // the finished URL is about:blank.
                when {
                    blankPage -> {
                        HyprMXLog.i("Mraid ad was cleared before WebView was finished loading.")
                    }
                    url == "about:blank" -> {
                        HyprMXLog.i("about:blank finished loading so ignoring firing MRAID events.")
                    }
                    else -> {

                    }
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                handleError("deprecated onReceivedError called while loading in MRAID ad: $description")
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
                handleError("onReceivedError called while loading in MRAID ad")
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                // Only an HTTP error for the view's current top-level URL, compared as strings,
                // aborts the preload; errors on other requests are ignored.
                if(request.url != null && request.url.toString() == url) {
                    handleError("onReceivedHttpError called while loading in MRAID ad")
                }
            }
        })

        // Both bridges are added before the load starts so they already exist when the page script
        // runs.
        addJavascriptInterface(this, "AndroidOfferViewerJavascriptInterface")
        addJavascriptInterface(mraidJSInterface, "mraidJSInterface")
        // The catalog frame parameters are converted by ParameterRequestHelper.toPostData and sent
        // as the UTF-8 POST body.
        postUrl(ad.url, ParameterRequestHelper.toPostData(catalogFrameParams).toByteArray(Charsets.UTF_8))
        // The timers take milliseconds, so a hold timeout of 30 seconds becomes 30000.
        mraidPreloadHandler.startHoldTimer(ad.holdTimeoutSeconds * 1000)
        mraidPreloadHandler.startPageReadyTimer(ad.campaign.pageReadySeconds() * 1000)
    }

    /**
     * Marks the MraidAd rendered in this WebView as displayed, so that it isn't cleared on
     * timeout.
     */
    fun markDisplayed() {
        displayed = true
    }

    /**
     * Stops both timers without destroying the view or touching the controller, unlike
     * handleError.
     */
    fun clearCallbacks() {
        mraidPreloadHandler.removeCallbacksAndMessages(null)
    }

    @JavascriptInterface
    override fun setClosable(closeable: Boolean) {
        appJSInterface?.setClosable(closeable)
    }

    @JavascriptInterface
    override fun startWebtraffic(webTrafficJsonString: String) {
    }

    @JavascriptInterface
    override fun setRecoveryPostParameters(params: String) {
        appJSInterface?.setRecoveryPostParameters(params)

    }

    @JavascriptInterface
    override fun setTrampoline(trampoline: String) {
        appJSInterface?.setTrampoline(trampoline)
    }

    @JavascriptInterface
    override fun endOMSession() {
        appJSInterface?.endOMSession()
    }

    @JavascriptInterface
    override fun startOMSession(sessionData: String) {
        appJSInterface?.startOMSession(sessionData)
    }

    @JavascriptInterface
    override fun adDidComplete() {
        appJSInterface?.adDidComplete()
    }

    @JavascriptInterface
    override fun payoutComplete() {
        appJSInterface?.payoutComplete()
    }

    @JavascriptInterface
    override fun closeAd() {
        appJSInterface?.closeAd()
    }

    @JavascriptInterface
    override fun pageReady() {
        appJSInterface?.pageReady()
        // Without an attached bridge the page-ready signal is queued on the handler as a
        // PageReadyTask for this view.
        if (appJSInterface == null) {
            mraidPreloadHandler.post(PageReadyTask(this))
        }
    }

    @JavascriptInterface
    override fun presentDialog(presentDialogJsonString: String) {
        appJSInterface?.presentDialog(presentDialogJsonString)
    }

    /**
     * Has no members; the timeout and error paths cast instances of it to MraidController.
     */
    interface PreloadListener
}
