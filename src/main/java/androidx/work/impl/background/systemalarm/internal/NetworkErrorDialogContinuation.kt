/*
 * Handles the OK button of the network error dialog by reporting an error-dialog-OK close action
 * to the ad state tracker and then closing the ad.
 */
package androidx.work.impl.background.systemalarm.internal

import com.hyprmx.android.sdk.analytics.AdClosedAction

internal class NetworkErrorDialogContinuation(private val controller: NetworkErrorDialogController) {
    suspend fun run() {
        val viewController = controller.viewController.getAdStateTracker()
        val action = AdClosedAction.ERROR_DIALOG_OK

        (viewController as AdClosedHandler).handleAdClosed(action)

        controller.viewController.closeAd()
    }
}
