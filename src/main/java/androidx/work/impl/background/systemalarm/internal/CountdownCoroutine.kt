/*
 * Reports the video's remaining playback time in milliseconds to the view's listener every 200 ms.
 */
package androidx.work.impl.background.systemalarm.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class CountdownCoroutine(val presenter: VideoPlayerPresenter) {
    suspend operator fun invoke(loopScope: CoroutineScope) {
        // Checked once per pass, so the loop stops within one delay after the scope is cancelled.
        while (loopScope.isActive) {
            (presenter.videoPlayerView as VideoPlayerViewImpl).apply {
                // For example, a 30000 ms video at position 12000 reports 18000; nothing is
                // reported when the listener is null.
                remainingTimeListener?.onRemainingTimeChanged(
                    videoView.getDuration() - videoView.getCurrentPosition()
                )
            }
            delay(COUNTDOWN_VALUE)
        }
    }

    companion object {
        private const val COUNTDOWN_VALUE = 200L
    }
}
