/*
 * Wraps an offer wall for one activity and user and reports outcomes to an OfferWallListener.
 * startFyber starts the SDK with the app id and security token read from the unit id.
 * requestOfferWall asks for an offer intent on the handler and polls the virtual currency balance.
 * The cached intent is written by the request callbacks and decides whether showOffers opens the
 * wall. Currency is polled only when the unit does not use server callbacks, and failed polls
 * retry through the handler.
 */
package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.content.Intent
import com.fyber.Fyber
import com.fyber.ads.AdFormat
import com.fyber.currency.VirtualCurrencyErrorResponse
import com.fyber.currency.VirtualCurrencyResponse
import com.fyber.requesters.OfferWallRequester
import com.fyber.requesters.RequestCallback
import com.fyber.requesters.RequestError
import com.fyber.requesters.VirtualCurrencyCallback
import com.fyber.requesters.VirtualCurrencyRequester
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.model.MarsConfig
import java.util.concurrent.TimeUnit

class FyberOfferWallAd(
    private val activity: Activity,
    private val userId: String?,
    private val unit: MarsConfig.AdsConfig.Ads.Unit,
    private val listener: OfferWallListener
) : AdOfferWallBase(activity, AdOfferWallBase.adTypeOf(MarsConfig.AdsConfig.Ads.Unit.Source.FYBER)) {
    private var offerIntent: Intent? = null

    private val virtualCurrencyCallback = object : VirtualCurrencyCallback {
        override fun onError(response: VirtualCurrencyErrorResponse?) {
            // A currency error retries after 60 seconds and a request error after 2 seconds, so a
            // failure that keeps happening keeps rescheduling the poll.
            handler.postDelayed({ requestCurrency() }, TimeUnit.SECONDS.toMillis(60))
            Logger.info("fyber offerwall onerror:${response?.error}")
        }

        override fun onRequestError(error: RequestError?) {
            handler.postDelayed({ requestCurrency() }, TimeUnit.SECONDS.toMillis(2))
            Logger.info("fyber offerwall onRequestError:$error")
        }

        override fun onSuccess(response: VirtualCurrencyResponse?) {
            // The coin delta is narrowed to Int and becomes null when the response or its delta is
            // absent.
            setReward(response?.deltaOfCoins?.toInt())
            listener.onRewardReceived()
        }
    }

    private val requestCallback = object : RequestCallback {
        override fun onAdAvailable(intent: Intent) {
            // The stored intent makes isOfferAvailable true and is what showOffers launches.
            offerIntent = intent
            listener.onAvailable()
            Logger.info("fyber offerwall:Offers are available")
        }

        override fun onAdNotAvailable(adFormat: AdFormat?) {
            offerIntent = null
            listener.onError(AdError("fyber offerwall ad not available"))
            Logger.info("fyber offerwall:No ad available")
        }

        override fun onRequestError(requestError: RequestError) {
            offerIntent = null
            listener.onError(AdError(requestError.description))
            Logger.info("fyber offerwall:Something went wrong with the request: ${requestError.description}")
        }
    }

    override fun getActivity(): Activity {
        return activity
    }

    fun startFyber() {
        handler.post {
            val ids = unit.unitId.split(",")
            // The unit id holds the app id and the security token separated by a comma, so "a,b"
            // gives "a" and "b". A blank part throws IllegalArgumentException inside the posted
            // block.
            if (ids[0].isNotBlank() && ids[1].isNotBlank()) {
                val buid = Fyber.with(ids[0], activity).withSecurityToken(ids[1])
                if (unit.serverCallBack) {
                    // With server callbacks enabled the user id is required, and a null userId
                    // throws here.
                    buid.withUserId(userId!!)
                }
                buid.start()
            } else {
                throw IllegalArgumentException("fyber offerwall id and secret is invalidate")
            }
        }
    }

    fun isOfferAvailable() =
        offerIntent != null

    fun requestOfferWall() {
        handler.post {
            // A cached intent skips the request, so an intent is kept until a no-fill or request
            // error clears it.
            if (offerIntent == null) {
                val requester = OfferWallRequester.create(requestCallback).closeOnRedirect(true)
                if (!userId.isNullOrBlank()) {
                    // The user id is sent as the pub0 parameter only when it is not blank.
                    requester.addParameter("pub0", userId)
                }
                requester.request(activity)
            }
        }
        // The currency is checked at once and once more after five minutes, whatever the result of
        // the offer request.
        requestCurrency()
        handler.postDelayed(
            {
                requestCurrency()
            },
            TimeUnit.MINUTES.toMillis(5)
        )
    }

    fun requestCurrency() {
        if (!unit.serverCallBack) {
            val virtualCurrencyRequester = VirtualCurrencyRequester.create(virtualCurrencyCallback)
            virtualCurrencyRequester.request(activity)
        }
    }

    fun showOffers() {
        // Without a cached intent nothing happens. Opening the wall also schedules an immediate
        // currency check and another after five minutes.
        if (isOfferAvailable()) {
            offerIntent?.let {
                activity.startActivity(it)
                listener.onOpened()
            }
            requestCurrency()
            handler.postDelayed(
                {
                    requestCurrency()
                },
                TimeUnit.MINUTES.toMillis(5)
            )
        }
    }
}
