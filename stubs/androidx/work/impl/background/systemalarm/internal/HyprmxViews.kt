// Stand-in for HyprMX (ad SDK): the view, timer and player types its MRAID preload view, video
// player presenter, page ready timer and error dialog name.
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.VideoView
import com.hyprmx.android.sdk.analytics.AdClosedAction

open class MraidWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)

class MraidJsInterface

class Campaign(private val id: String, private val token: String?, private val pageReadyTimeout: Long) {
    fun getId() = id
    fun rewardToken() = token
    fun pageReadySeconds() = pageReadyTimeout
}

class MraidAd(val url: String, val holdTimeoutSeconds: Long, val campaign: Campaign)

interface OfferViewerBridge {
    fun abort(context: String)
    fun setClosable(closeable: Boolean)
    fun startWebtraffic(webTrafficJsonString: String)
    fun setRecoveryPostParameters(params: String)
    fun setTrampoline(trampoline: String)
    fun endOMSession()
    fun startOMSession(sessionData: String)
    fun adDidComplete()
    fun payoutComplete()
    fun closeAd()
    fun pageReady()
    fun presentDialog(presentDialogJsonString: String)
}

/** Runs the hold and page ready timers and the tasks of a preload view on [looper]. */
class PreloadHandler(looper: Looper) : Handler(looper) {
    interface Listener {
        fun onHoldTimerTimedOut()
        fun onPageReadyTimedOut()
    }

    private var listener: Listener? = null
    private val pageReadyTimeout = Runnable { listener?.onPageReadyTimedOut() }

    fun register(listener: Listener) { this.listener = listener }
    fun startHoldTimer(millis: Long) = postDelayed({ listener?.onHoldTimerTimedOut() }, millis)
    fun startPageReadyTimer(millis: Long) = postDelayed(pageReadyTimeout, millis)
    fun stopPageReadyTimer() = removeCallbacks(pageReadyTimeout)
}

/** Drops an aborted preloaded ad. */
internal class ClearCacheTask(private val view: MraidPreloadView) : Runnable {
    override fun run() = view.handleError("Preloaded MRAID ad aborted for ${view.placementName}.")
}

/** Marks the page ready and stops its timer. */
internal class PageReadyTask(private val view: MraidPreloadView) : Runnable {
    override fun run() {
        view.pageReadyCalled = true
        view.mraidPreloadHandler.stopPageReadyTimer()
    }
}

interface ReadyTimer {
    fun startPageReadyTimer(time: Long, pageReadyTimeoutListener: PageReadyTimeoutListener)
    fun cancel()
}

interface PageReadyTimeoutListener {
    fun onTimeout()
}

sealed class ViewState {
    object Start : ViewState()
    object Completed : ViewState()
    object Failed : ViewState()
    object Tapped : ViewState()
    object Closed : ViewState()
    class Progress(val closeImageURL: Int) : ViewState()
}

interface VideoPlayerView
interface VideoPlayerContract {
    fun close()
}

interface RemainingTimeListener {
    fun onRemainingTimeChanged(remainingTime: Int)
}

/** A VideoView with a controls layout over it. */
class VideoPlayerViewImpl(context: Context) : VideoPlayerView {
    val videoView = VideoView(context)
    val controlsLayout: View? = FrameLayout(context)
    var remainingTimeListener: RemainingTimeListener? = null

    fun play(url: String) {
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }

    fun release() = videoView.stopPlayback()
}

interface AdClosedHandler {
    suspend fun handleAdClosed(action: AdClosedAction)
}

interface AdViewController {
    fun getAdStateTracker(): Any
    fun closeAd()
}

class NetworkErrorDialogController(val viewController: AdViewController)
