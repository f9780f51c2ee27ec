/*
 * Robolectric tests of the ad layer as the game calls it, with listener events and AppsFlyer event
 * names as the evidence. recorder turns each AdListener callback into a short line of text, which
 * tests compare either in exact order or as a set. adsConfig and unit build configs from JSON text
 * through Gson, as the shipped file is read, so each manager test chooses its own units. Loads,
 * shows and callbacks are only delivered as the main looper runs, hence idle after each batch of
 * calls.
 */
package com.torsavio.sdk

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.core.view.children
import androidx.work.impl.background.systemalarm.internal.NativeAdContainer
import com.appsflyer.AppsFlyerLib
import com.fyber.Fyber
import com.google.gson.Gson
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.mopub.mobileads.MoPubView
import com.sun.net.httpserver.HttpServer
import com.tapjoy.Tapjoy
import com.torsavio.internal.ads.ironsrc.IronsrcAdsManager
import com.torsavio.internal.ads.mopub.MopubAdsManager
import com.torsavio.sdk.model.MarsConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The ads as the game drives them: AdsBridge on the shipped config (MoPub), and the managers on
 * configs of their own where the shipped one has no such units.
 */
@RunWith(RobolectricTestRunner::class)
class AdsBridgeTest {
    /**
     * JUnit builds a new instance per test, so each test starts with no events.
     */
    private val events = mutableListOf<String>()
    private val recorder = object : AdListener {
        override fun clicked(adType: String, adPlacement: String) { events += "clicked $adType $adPlacement" }
        override fun closed(adType: String, adPlacement: String) { events += "closed $adType $adPlacement" }
        override fun error(adType: String, adPlacement: String, errorCode: Int, errorMessage: String) {
            // Keeps only type and placement, so checks don't depend on the error code or message.
            events += "error $adType $adPlacement"
        }
        override fun initSuccessful() { events += "init" }
        override fun opened(adType: String, adPlacement: String) { events += "opened $adType $adPlacement" }
        override fun playended(adType: String, adPlacement: String) { events += "playended $adType $adPlacement" }
        override fun ready(adType: String, adPlacement: String) { events += "ready $adType $adPlacement" }
        override fun rewarded(adType: String, adPlacement: String) { events += "rewarded $adType $adPlacement" }
        override fun shown(adType: String, adPlacement: String) { events += "shown $adType $adPlacement" }
    }
    private lateinit var activity: Activity
    /**
     * The activity's content root, where banner and native containers are added.
     */
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)!!
    /**
     * Names of the events recorded by the AppsFlyer library; setUp clears them so each test sees
     * only its own.
     */
    private val tracked get() = AppsFlyerLib.getInstance().trackedEvents.map { it.name }

    @Before
    fun setUp() {
        // AdsBridge keeps its first activity for the process: each test starts it on its own.
        AdsBridge::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The listener is also held statically, so it is cleared too, keeping an earlier test's
        // listener from receiving this test's events.
        AdListenerBridge.listener = null
        AppsFlyerLib.getInstance().trackedEvents.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only the impression test passes a trackUrl; the source defaults to mopub.
     */
    private fun adsConfig(units: String, source: String = "mopub", trackUrl: String = "") = Gson().fromJson(
        """{"ads": {"source": "$source", "appId": "app-key", "localExtrals": {"mopub_impression_track_url": "$trackUrl"},
            "units": [$units]}}""", MarsConfig.AdsConfig::class.java)

    /**
     * type and source must be enum constant names such as INTER and MOPUB; serverCallBack defaults
     * to false.
     */
    private fun unit(name: String, id: String, type: String, source: String, serverCallBack: Boolean = false) =
        """{"name": "$name", "unitId": "$id", "type": "$type", "source": "$source", "serverCallBack": $serverCallBack}"""

    /**
     * One list serves both IronSource tests: three IronSource ad units, one with server callbacks,
     * and an offerwall for each of three networks.
     */
    private val ironsrcUnits = listOf(
        unit("iron_inter", "i", "INTER", "IRONSRC"), unit("iron_video", "v", "REWARDED", "IRONSRC"),
        unit("iron_banner", "b", "BANNER", "IRONSRC", serverCallBack = true),
        unit("fyber_wall", "fyber-app,fyber-token", "OFFERWALL", "FYBER"),
        unit("iron_wall", "iron-wall-key", "OFFERWALL", "IRONSRC"), unit("tapjoy_wall", "tapjoy-key", "OFFERWALL", "TAPJOY")
    ).joinToString()

    @Test
    fun mopubInterstitialRewardedVideoAndOfferwallReportEachStepToALateListenerAndAppsFlyer() {
        val ads = AdsBridge.getInstance(activity)
        // The shipped rewarded unit checks rewards on the server, so the SDK starts once the game sets the user id.
        ads.setUserId("shipped-user-1")
        // Lets init finish before the loads are requested.
        idle()
        ads.loadInterstitial("interstitial")
        ads.loadRewardVideo("rewarded")
        ads.loadOfferWall("offerwall")
        idle()
        assertTrue(ads.isAdsReady() && ads.isInterstitialReady("interstitial") && ads.isRewardedVideoReady("rewarded"))
        assertTrue(ads.isOfferWallReady("offerwall"))
        ads.showInterstitial("interstitial")
        ads.showRewardedVideo("rewarded")
        // The account is credited before the wall is shown, so showing it reports the 4 coins.
        Fyber.creditAccount(4)
        ads.showOfferWall("offerwall")
        idle()
        // Set only after every show, yet it receives all events from init on, so the bridge keeps
        // earlier events and hands them to a later listener.
        ads.setAdListener(recorder)
        assertEquals(4, ads.getCreditedValue("offerwall"))
        assertTrue(events.containsAll(listOf("ready offerwall offerwall", "opened offerwall offerwall", "rewarded offerwall offerwall")))
        // Offerwall events are checked as a set and removed, leaving interstitial and video events
        // whose order is compared exactly.
        events.removeAll { "offerwall" in it }

        assertEquals(listOf("init", "ready inter interstitial", "ready rewarded rewarded",
            "opened inter interstitial", "shown inter interstitial", "playended inter interstitial", "closed inter interstitial",
            "opened rewarded rewarded", "shown rewarded rewarded", "rewarded rewarded rewarded",
            "playended rewarded rewarded", "closed rewarded rewarded"), events)
        // Each step of each ad type is also sent to AppsFlyer under its own name, ending in _int
        // for interstitial and _rv for rewarded video.
        assertTrue(tracked.containsAll(listOf("af_session_open_mopub", "af_ad_request_int", "af_ad_ready_int",
            "af_ad_shown_int", "af_ad_closed_int", "af_ad_request_rv", "af_ad_ready_rv", "af_ad_shown_rv",
            "af_ad_rewarded_rv", "af_ad_closed_rv", "mopub_impression")))
    }

    @Test
    fun bannerAndNativeAdAppearInTheirContainersAndGoOnRemove() {
        val ads = AdsBridge.getInstance(activity)
        ads.setUserId("shipped-user-1")
        ads.setAdListener(recorder)
        idle()
        ads.showBanner("banner")
        // The JSON gives the native ad's size and position; the size becomes the container's
        // layout params.
        ads.showNativeAd("native", """{"width": 300, "height": 250, "x": 10, "y": 20}""")
        idle()

        // The banner is the first child of a container with id banner_container.
        assertTrue(content.findViewById<ViewGroup>(R.id.banner_container)!!.getChildAt(0) is MoPubView)
        val native = content.children.filterIsInstance<NativeAdContainer>().single()
        assertEquals(listOf(300, 250), native.layoutParams.run { listOf(width, height) })
        assertTrue(native.childCount == 1 && events.containsAll(listOf("ready banner banner", "shown native native")))

        // Removing takes away the containers themselves, not only the ads inside them.
        ads.removeBanner("banner")
        ads.removeNativeAd("native")
        idle()
        assertNull(content.findViewById<ViewGroup>(R.id.banner_container))
        assertTrue(content.children.none { it is NativeAdContainer })
    }

    @Test
    fun unknownPlacementDoesNothing() {
        val ads = AdsBridge.getInstance(activity)
        ads.setUserId("shipped-user-1")
        idle()
        ads.setAdListener(recorder)
        events.clear()
        // An unknown placement must add no view and report no event, not even an error.
        val childCount = content.childCount
        ads.loadInterstitial("nope")
        ads.loadRewardVideo("nope")
        ads.loadOfferWall("nope")
        ads.showInterstitial("nope")
        ads.showRewardedVideo("nope")
        ads.showOfferWall("nope")
        ads.showNativeAd("nope", "{}")
        idle()

        assertEquals(emptyList<String>(), events)
        assertEquals(childCount, content.childCount)
        assertFalse(ads.isInterstitialReady("nope") || ads.isRewardedVideoReady("nope") || ads.isOfferWallReady("nope"))
        // Credit for an unknown placement reads as 0.
        assertEquals(0, ads.getCreditedValue("nope"))
    }

    @Test
    fun ironsrcManagerReportsItsUnitsNamesAndImpressions() {
        // Built directly with ironsrc as the config's source, bypassing AdsBridge.
        val manager = IronsrcAdsManager(activity, adsConfig(ironsrcUnits, source = "ironsrc"), recorder)
        // A unit with server callbacks holds the SDK start until the user id is known.
        idle()
        assertFalse(events.contains("init"))
        // Once the user id is set, init is the first event, ahead of every ready.
        manager.setUserId("player-1")
        manager.loadInterstitial("iron_inter")
        manager.showBanner("iron_banner")
        idle()
        manager.showInterstitial("iron_inter")
        manager.showRewardedVideo("iron_video")
        idle()

        assertTrue(content.findViewById<ViewGroup>(R.id.banner_container)!!.getChildAt(0) is IronSourceBannerLayout)
        // iron_video reports ready with no load call, and before iron_inter, which was asked for.
        assertEquals(listOf("init", "ready rewarded iron_video", "ready inter iron_inter", "ready banner iron_banner",
            "opened inter iron_inter", "shown inter iron_inter", "closed inter iron_inter",
            "opened rewarded iron_video", "shown rewarded iron_video", "playended rewarded iron_video",
            "rewarded rewarded iron_video", "closed rewarded iron_video"), events.filter { "offerwall" !in it })
        // Three ads were shown, and three impressions are counted.
        assertEquals(3, tracked.count { it == "ironsrc_impression" })
    }

    @Test
    fun offerwallsAfterSetUserIdReportReadyShowAndCreditTheCoinsEarned() {
        val walls = listOf("fyber_wall", "iron_wall", "tapjoy_wall")
        val manager = IronsrcAdsManager(activity, adsConfig(ironsrcUnits, source = "ironsrc"), recorder)
        // All three walls load right after setUserId, and each reports ready once idle runs.
        manager.setUserId("player-1")
        walls.forEach { manager.loadOfferWall(it) }
        idle()
        assertTrue(walls.all { manager.isOfferWallReady(it) && events.contains("ready offerwall $it") })
        // Nothing is credited before a wall is shown.
        assertEquals(listOf(0, 0, 0), walls.map { manager.getCreditedValue(it) })

        // Each network is credited a different amount, 5, 7 and 9, so the results show that each
        // wall reads its own network's credit.
        Fyber.creditAccount(5)
        IronSource.creditAccount(7)
        Tapjoy.creditAccount(9)
        walls.forEach { manager.showOfferWall(it) }
        idle()
        assertTrue(walls.all { events.contains("opened offerwall $it") && events.contains("rewarded offerwall $it") })
        assertEquals(listOf(5, 7, 9), walls.map { manager.getCreditedValue(it) })
    }

    @Test
    fun unitWithEmptyIdReportsError() {
        // A unit whose id is empty still lets init succeed; its load reports an error and it never
        // becomes ready.
        val manager = MopubAdsManager(activity, adsConfig(unit("broken_inter", "", "INTER", "MOPUB")), recorder)
        idle()
        manager.loadInterstitial("broken_inter")
        idle()
        assertEquals(listOf("init", "error inter broken_inter"), events)
        assertFalse(manager.isInterstitialReady("broken_inter"))
    }

    @Test
    fun mopubImpressionsAreReportedToTheTrackUrl() {
        val bodies = LinkedBlockingQueue<String>()
        // Port 0 lets the system choose a free port, read back from server.address for the config.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/impression") { exchange ->
            bodies.add(exchange.requestBody.readBytes().decodeToString())
            // The length 2 matches the {} body written next.
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
        try {
            // Distinct unit ids let each posted body be matched to its ad.
            val units = unit("inter", "inter-id", "INTER", "MOPUB") + "," + unit("native", "native-id", "NATIVE", "MOPUB")
            val manager = MopubAdsManager(activity, adsConfig(units, trackUrl = "http://127.0.0.1:${server.address.port}/impression"), recorder)
            idle()
            manager.loadInterstitial("inter")
            manager.showNativeAd("native", "{}")
            idle()
            manager.showInterstitial("inter")
            idle()

            // poll waits up to 10 seconds per body, since the posts arrive on other threads; a
            // missing body becomes an empty string and fails the check below.
            val reported = List(2) { bodies.poll(10, TimeUnit.SECONDS).orEmpty() }
            assertTrue(reported.any { "\"native-id\"" in it } && reported.any { "\"inter-id\"" in it })
            assertTrue(events.containsAll(listOf("shown native native", "closed inter inter")))
        } finally {
            // Stopping with no delay releases the port even when a check above failed.
            server.stop(0)
        }
    }
}
