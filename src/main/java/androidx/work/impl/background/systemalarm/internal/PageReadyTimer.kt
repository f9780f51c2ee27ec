package androidx.work.impl.background.systemalarm.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Class which controls page ready timeout flow.
 */
internal class PageReadyTimer(
    scope: CoroutineScope,
    jobScope: Job? = scope.coroutineContext[Job],
    private val job: Job = kotlinx.coroutines.SupervisorJob(jobScope),
) : ReadyTimer, CoroutineScope {

    /**
     * Helper field which validates if timer is currently running.
     */
    var isTimerRunning: Boolean = false

    /**
     * Every countdown runs under job, so cancel stops all pending countdowns together.
     */
    private val scope =
        CoroutineScope(job + kotlinx.coroutines.Dispatchers.Main + CoroutineName("PageReadyTimer"))

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Starts a countdown for a given amount of [time] in milliseconds for a given
     * [pageReadyTimeoutListener] which manages page ready event.
     */
    override fun startPageReadyTimer(
        time: Long,
        pageReadyTimeoutListener: PageReadyTimeoutListener,
    ) {
        // Each call launches its own countdown, and earlier countdowns are left running.
        launch {
            isTimerRunning = true
            delay(time)
            // Skips onTimeout when the coroutine is no longer active after the delay.
            if (isActive) {
                pageReadyTimeoutListener.onTimeout()
            }
            isTimerRunning = false
        }
    }

    /**
     * Cleans the attached job to stop coroutines.
     */
    override fun cancel() {
        // Once the job is cancelled, countdowns launched afterwards never reach onTimeout.
        job.cancel()
    }
}
