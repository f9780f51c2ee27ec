package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import com.tapjoy.TJConnectListener
import com.tapjoy.TJEarnedCurrencyListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.model.MarsConfig

/**
 * Wraps a Tapjoy offerwall for one configured unit: unitId is the Tapjoy SDK key and the unit's name
 * the Tapjoy placement. Results go to listener, and currency is checked only for units without server
 * callbacks.
 */
class TapjoyOfferwall(
    private val activity: Activity,
    private val userId: String?,
    private val unit: MarsConfig.AdsConfig.Ads.Unit,
    private val listener: OfferWallListener
) : AdOfferWallBase(activity, AdOfferWallBase.adTypeOf(MarsConfig.AdsConfig.Ads.Unit.Source.TAPJOY)) {
    /**
     * Created once Tapjoy has connected; null before that or when connecting failed.
     */
    private var placement: TJPlacement? = null

    private val placementListener = object : TJPlacementListener {
        override fun onRequestSuccess(placement: TJPlacement) {
            Logger.info("$adType request success")
        }

        override fun onRequestFailure(placement: TJPlacement, error: TJError) {
            listener.onError(AdError(error.message, error.code))
        }

        override fun onContentReady(placement: TJPlacement) {
            listener.onAvailable()
        }

        override fun onContentShow(placement: TJPlacement) {
            listener.onOpened()
        }

        override fun onContentDismiss(placement: TJPlacement) {
            listener.onClosed()
            requestCurrency()
        }
    }

    private val earnedCurrencyListener = object : TJEarnedCurrencyListener {
        override fun onEarnedCurrency(currencyName: String, amount: Int) {
            setReward(amount)
            listener.onRewardReceived()
        }
    }

    init {
        // The mediator has no start call for Tapjoy, so it connects as soon as it is created and
        // loads its content once connected.
        handler.post {
            Tapjoy.connect(activity, unit.unitId, object : TJConnectListener {
                override fun onConnectSuccess() {
                    Tapjoy.setUserID(userId)
                    Tapjoy.setEarnedCurrencyListener(earnedCurrencyListener)
                    placement = TJPlacement(activity, unit.name, placementListener).also { it.requestContent() }
                }

                override fun onConnectFailure() {
                    listener.onError(AdError("tapjoy connect failed"))
                }
            })
        }
    }

    override fun getActivity(): Activity {
        return activity
    }

    fun isOfferAvailable() = placement?.isContentReady ?: false

    fun requestOfferWall() {
        handler.post {
            // Content already loaded is kept; before Tapjoy connects there is nothing to request.
            placement?.let {
                if (!it.isContentReady) {
                    it.requestContent()
                }
            }
        }
        requestCurrency()
    }

    fun requestCurrency() {
        if (!unit.serverCallBack) {
            Tapjoy.getCurrencyBalance()
        }
    }

    fun showOffers() {
        if (isOfferAvailable()) {
            placement?.showContent()
        }
    }
}
