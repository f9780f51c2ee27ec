/*
 * Relays ad events from offerwall and native ad sources to one AdListener and routes offerwall
 * requests to the instance for a unit's source. Each AdListener method on this class passes its
 * arguments straight to listener. createOfferwalls, given a non-null id, builds up to three
 * offerwall objects, one per source, each from the first OFFERWALL unit of that source in the
 * config, and maps their callbacks to listener with type "offerwall" and the unit name. The
 * credit, readiness, load and show methods switch on the unit's source and act on the matching
 * instance, doing nothing or returning a default when it is absent.
 */
package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import com.torsavio.sdk.AdListener
import com.torsavio.sdk.model.MarsConfig
import com.torsavio.sdk.model.MarsConfig.AdsConfig.Ads.Unit

abstract class OfferwallAdMediator constructor(
    private val activity: Activity,
    private val marsConfig: MarsConfig.AdsConfig,
    private val listener: AdListener

) : AbstractAdsController(activity, marsConfig), AdListener {


    /**
     * Each offerwall field stays null until its create method finds a matching unit in the config.
     */
    private var ironSourceOfferwall: IronSourceOfferwall? = null
    private var fyberOfferwall: FyberOfferWallAd? = null


    override fun closed(adType: String, adPlacement: String) {
        listener.closed(adType, adPlacement)
    }

    override fun error(adType: String, adPlacement: String, errorCode: Int, errorMessage: String) {
        listener.error(adType, adPlacement, errorCode, errorMessage)
    }

    override fun initSuccessful() {
        listener.initSuccessful()
    }


    override fun rewarded(adType: String, adPlacement: String) {
        listener.rewarded(adType,adPlacement)
    }

    override fun ready(adType: String, adPlacement: String) {
        listener.ready(adType, adPlacement)
    }
    override fun opened(adType: String, adPlacement: String) {
        listener.opened(adType, adPlacement)
    }

    override fun clicked(adType: String, adPlacement: String) {
        listener.clicked(adType, adPlacement)
    }

    override fun shown(adType: String, adPlacement: String) {
        listener.shown(adType, adPlacement)
    }

    override fun playended(adType: String, adPlacement: String) {
        listener.playended(adType, adPlacement)
    }

    private var tapjoyOfferwall: TapjoyOfferwall? = null

    /**
     * Returns 0 for a source outside the three handled ones or whose offerwall was never created;
     * otherwise the instance's own credited value.
     */
    override fun computeCreditedValue(adUnit: Unit): Int {
        var creditedValue = 0
        when (adUnit.getSource()) {
            Unit.Source.IRONSRC -> creditedValue = ironSourceOfferwall?.getCreditedValue() ?: 0
            Unit.Source.FYBER -> creditedValue = fyberOfferwall?.getCreditedValue() ?: 0
            Unit.Source.TAPJOY -> creditedValue = tapjoyOfferwall?.getCreditedValue() ?: 0
            else -> {

            }
        }
        return creditedValue
    }

    /**
     * False for an unhandled source or a missing instance, so an unconfigured offerwall always
     * reads as not ready.
     */
    override fun isOfferWallUnitReady(adUnit: Unit): Boolean {
        var ready = false
        when (adUnit.getSource()) {
            Unit.Source.IRONSRC -> ready = ironSourceOfferwall?.isOfferAvailable() ?: false
            Unit.Source.FYBER -> ready = fyberOfferwall?.isOfferAvailable() ?: false
            Unit.Source.TAPJOY -> ready = tapjoyOfferwall?.isOfferAvailable() ?: false
            else -> {

            }
        }
        return ready
    }

    override fun loadOfferWallUnit(adUnit: Unit) {
        // The safe calls skip a missing instance, so loading an unconfigured or unhandled source
        // has no effect and reports nothing to listener.
        when (adUnit.getSource()) {
            Unit.Source.FYBER -> fyberOfferwall?.requestOfferWall()
            Unit.Source.IRONSRC -> ironSourceOfferwall?.requestOfferWall()
            Unit.Source.TAPJOY -> tapjoyOfferwall?.requestOfferWall()
            else -> {

            }
        }
    }

    override fun removeNativeAdUnit(adUnit: Unit) {
        // Native ads bypass the offerwall fields and are handled by NativeAdManager with this
        // activity.
        NativeAdManager.removeAds(activity,  adUnit)
    }

    override fun showNativeAdUnit(adUnit: Unit, customNativeAdViewAttributes: NativeAdViewAttributes) {
        // Native ad events go to the same listener that receives the offerwall events.
        NativeAdManager.showNativeAd(activity, adUnit, customNativeAdViewAttributes, listener = listener)
    }
    override fun showOfferWallUnit(adUnit: Unit) {
        // As with loading, showing an unconfigured source silently does nothing.
        when (adUnit.getSource()) {
            Unit.Source.IRONSRC -> ironSourceOfferwall?.showOffers()
            Unit.Source.FYBER -> fyberOfferwall?.showOffers()
            Unit.Source.TAPJOY -> tapjoyOfferwall?.showOffers()
            else -> {

            }
        }
    }


    /**
     * A null id skips creation entirely and leaves all three offerwall fields null; subclasses may
     * override this sequence.
     */
    protected open fun createOfferwalls(parentId: String?) {
        parentId?.let { uid ->
            createFyberOfferwall(uid)
            createIronSourceOfferwall(uid)
            createTapjoyOfferwall(uid)
        }
    }

    protected fun createFyberOfferwall(userId: String) {
        // Only the first unit matching both the source and the OFFERWALL type is used; any further
        // matching units are ignored.
        val fyberOW = marsConfig.getAds().getUnits().firstOrNull{
                ad -> ad.getSource() == Unit.Source.FYBER && ad.getType() == Unit.Type.OFFERWALL
        }

        fyberOfferwall = fyberOW?.let {
            FyberOfferWallAd(
                activity, userId, it,
                object : OfferWallListener {
                    // Every callback reports type "offerwall" and the matched unit's name; for a
                    // unit named "main", opening calls listener.opened("offerwall", "main").
                    override fun onOpened() {
                        listener.opened("offerwall", it.getName())
                    }
                    override fun onAvailable() {
                        listener.ready("offerwall", it.getName())
                    }
                    override fun onError(error: AdError) {
                        listener.error("offerwall", it.getName(), error.errorCode(), error.getMessage())
                    }
                    override fun onClosed() {
                        listener.closed("offerwall", it.getName())
                    }
                    override fun onRewardReceived() {
                        listener.rewarded("offerwall", it.getName())
                    }
                })
        }
        // Started only when a matching unit was found; with none configured the field stays null
        // and nothing starts.
        fyberOfferwall?.startFyber()
    }

    protected fun createIronSourceOfferwall(userId: String) {

        val ironSourceOW = marsConfig.getAds().getUnits().firstOrNull{
                ad -> ad.getSource() == Unit.Source.IRONSRC && ad.getType() == Unit.Type.OFFERWALL
        }

        // Each call replaces the field, so a second createOfferwalls call drops the reference to
        // the earlier instance.
        ironSourceOfferwall = ironSourceOW?.let { IronSourceOfferwall(
            activity, userId, it,
            object : OfferWallListener {
                override fun onOpened() {
                    listener.opened("offerwall", it.getName())
                }
                override fun onAvailable() {
                    listener.ready("offerwall", it.getName())
                }
                override fun onError(error: AdError) {
                    listener.error("offerwall", it.getName(), error.errorCode(), error.getMessage())
                }
                override fun onClosed() {
                    listener.closed("offerwall", it.getName())
                }
                override fun onRewardReceived() {
                    listener.rewarded("offerwall", it.getName())
                }
            })
        }
        ironSourceOfferwall?.startIronSource()
    }

    protected fun createTapjoyOfferwall(userId: String) {
        val tapjoyOW = marsConfig.getAds().getUnits().firstOrNull{
                ad -> ad.getSource() == Unit.Source.TAPJOY && ad.getType() == Unit.Type.OFFERWALL
        }

        // Unlike the other two create methods, this one builds the instance but does not start it.
        tapjoyOfferwall = tapjoyOW?.let { TapjoyOfferwall(
            activity, userId, it,
            object : OfferWallListener {
                override fun onOpened() {
                    listener.opened("offerwall", it.getName())
                }
                override fun onAvailable() {
                    listener.ready("offerwall", it.getName())
                }
                override fun onError(error: AdError) {
                    listener.error("offerwall", it.getName(), error.errorCode(), error.getMessage())
                }
                override fun onClosed() {
                    listener.closed("offerwall", it.getName())
                }
                override fun onRewardReceived() {
                    listener.rewarded("offerwall", it.getName())
                }
            })
        }
    }

}
