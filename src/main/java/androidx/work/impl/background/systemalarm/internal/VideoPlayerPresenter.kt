/*
 * Plays one video URL and reacts to view events in a coroutine that starts as soon as the
 * presenter is built. Start plays the URL. Completed, Failed and Closed all close the player.
 * Tapped toggles the controls between visible and invisible, and Progress updates remainingTime.
 * Closing cancels job, releases the player and finishes the Activity that the video view's context
 * must be, or the cast throws.
 */
package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoPlayerPresenter(
    val videoPlayerView: VideoPlayerView,
    val videoURL: String,
    viewStateEvents: CancellableIterable<ViewState>,
    val scope: CoroutineScope
) : VideoPlayerContract, CoroutineScope by scope {

    var remainingTime = 0

    /**
     * Cancelled by both close and cancelCountdown; no code shown here assigns it.
     */
    var job: Job? = null

    init {
        scope.launch {
            var cause: Throwable? = null
            try {
                // Consumption ends when the event source ends, when the scope is cancelled or when
                // a handler throws.
                for (event in viewStateEvents) {
                    when (event) {
                        ViewState.Start ->
                            (videoPlayerView as VideoPlayerViewImpl).play(videoURL)
                        ViewState.Completed,
                        ViewState.Failed ->
                            close()
                        ViewState.Tapped ->
                            (videoPlayerView as VideoPlayerViewImpl).controlsLayout?.let {
                                it.visibility = if (it.visibility == View.VISIBLE) {
                                    View.INVISIBLE
                                } else {
                                    View.VISIBLE
                                }
                            }
                        ViewState.Closed ->
                            close()
                        is ViewState.Progress ->
                            remainingTime = event.closeImageURL
                        else -> {}
                    }
                }
            } catch (e: Throwable) {
                // The failure is recorded before it is rethrown, so the finally block can pass it
                // on as the cancellation cause.
                cause = e
                throw e
            } finally {
                // Releases the event source once consumption ends, passing on any failure
                viewStateEvents.cancelConsumed(cause)
            }
        }
    }

    override fun close() {
        job?.cancel()
        (videoPlayerView as VideoPlayerViewImpl).release()
        ((videoPlayerView as VideoPlayerViewImpl).videoView.context as Activity).finish()
    }

    fun cancelCountdown() {
        job?.cancel()
    }
}
