package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.OfferwallListener
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.model.MarsConfig

/**
 * Wraps the ironSource offerwall for one configured unit, whose unitId is the ironSource app key.
 * Results go to listener, and credits are fetched only for units without server callbacks.
 */
class IronSourceOfferwall(
    private val activity: Activity,
    private val userId: String?,
    private val unit: MarsConfig.AdsConfig.Ads.Unit,
    private val listener: OfferWallListener
) : AdOfferWallBase(activity, AdOfferWallBase.adTypeOf(MarsConfig.AdsConfig.Ads.Unit.Source.IRONSRC)) {
    /**
     * ironSource pushes availability itself, after init and whenever it changes.
     */
    private var available = false

    private val offerwallListener = object : OfferwallListener {
        override fun onOfferwallAvailable(isAvailable: Boolean) {
            available = isAvailable
            if (isAvailable) {
                listener.onAvailable()
            }
            Logger.info("$adType available:$isAvailable")
        }

        override fun onOfferwallOpened() {
            listener.onOpened()
        }

        override fun onOfferwallShowFailed(error: IronSourceError) {
            listener.onError(AdError(error.errorMessage, error.errorCode))
        }

        override fun onOfferwallAdCredited(credits: Int, totalCredits: Int, totalCreditsFlag: Boolean): Boolean {
            setReward(credits)
            listener.onRewardReceived()
            // true tells ironSource the credits were received, so they are not reported again.
            return true
        }

        override fun onGetOfferwallCreditsFailed(error: IronSourceError) {
            Logger.info("$adType credits failed:$error")
        }

        override fun onOfferwallClosed() {
            listener.onClosed()
            // Offers completed while the wall was open are credited now.
            requestCurrency()
        }
    }

    override fun getActivity(): Activity {
        return activity
    }

    fun startIronSource() {
        handler.post {
            // The user id must be known before init, which starts the offerwall.
            userId?.let { IronSource.setUserId(it) }
            IronSource.setOfferwallListener(offerwallListener)
            IronSource.init(activity, unit.unitId, IronSource.AD_UNIT.OFFERWALL)
        }
    }

    fun isOfferAvailable() = available

    /**
     * There is nothing to load: availability arrives from ironSource. Credits are checked.
     */
    fun requestOfferWall() {
        requestCurrency()
    }

    fun requestCurrency() {
        if (!unit.serverCallBack) {
            IronSource.getOfferwallCredits()
        }
    }

    fun showOffers() {
        if (isOfferAvailable()) {
            IronSource.showOfferwall()
        }
    }
}
