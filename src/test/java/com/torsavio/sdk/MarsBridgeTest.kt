/*
 * Robolectric tests of what MarsBridge reports and forwards: app and attribution info, deep links,
 * the Facebook login round trip through CustomFbLoginActivity, events sent to AppsFlyer, Firebase
 * and GameAnalytics, and remote config readiness. setUp clears the bridge singleton and the shared
 * static state, so each test gets a bridge bound to its own activity. Tests play the library side
 * by calling its callbacks directly, then idle the main looper wherever the bridge delivers
 * results later. Results sent to the game's MessageListener are collected in messages.
 */
package com.torsavio.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import com.appsflyer.AppsFlyerLib
import com.facebook.AccessToken
import com.gameanalytics.sdk.GameAnalytics
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.torsavio.internal.utils.sharePreference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarsBridgeTest {
    /**
     * Each entry is action, result JSON, error code and error message joined by single spaces; the
     * login test splits on spaces, so it relies on the result JSON holding no spaces.
     */
    private val messages = mutableListOf<String>()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Clears the static INSTANCE by reflection so that getInstance builds a new bridge for
        // this test's activity rather than reusing one bound to an earlier test's activity.
        MarsBridge::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Also resets the listener, Facebook token and advertising id, which are static and would
        // otherwise carry over between tests.
        DefaultMessageListener.setRealListener(null)
        AccessToken.setCurrentAccessToken(null)
        AdvertisingIdClient.deviceAdvertisingId = null
        // The data URI of this launch intent is what the first test expects getDeepLinkUrlScheme
        // to return.
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("game://level/3"))
        activity = Robolectric.buildActivity(Activity::class.java, launch).setup().get()
    }

    @After
    fun tearDown() {
        // The AppsFlyer instance is shared, so its recorded events are cleared; otherwise the
        // single() call in eventsReachTheirServices would fail once another test had tracked an
        // event.
        AppsFlyerLib.getInstance().trackedEvents.clear()
    }

    /**
     * Runs the tasks queued on the main looper, so that results the bridge posts there are
     * delivered before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun recordMessages() = object : MessageListener {
        override fun onResult(action: String, resultJson: String, errorCode: Int, errorMessage: String) {
            messages.add("$action $resultJson $errorCode $errorMessage")
        }
    }

    /** The advertising id is stored by a background thread. */
    private fun awaitStored(key: String) {
        // Polls every 10 ms for up to 5 s; on timeout it returns quietly and the assertion that
        // follows is the one that fails.
        val deadline = System.currentTimeMillis() + 5000
        while (!activity.sharePreference().contains(key) && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun appInfoComesFromTheAppAndItsAttribution() {
        // The SIM country is set in lower case; the bridge is expected to report it upper-cased as
        // "FR".
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("fr")
        AdvertisingIdClient.deviceAdvertisingId = "ad-id-1"
        AdsBridge.initializeWithApplication(activity.application)
        val mars = MarsBridge.getInstance(activity)
        // Before any conversion data arrives, the channel reads "unknown".
        assertEquals("unknown", mars.getChannel())

        // Plays AppsFlyer delivering conversion data; the media source "googleadwords_int" is
        // expected to map to the channel "adwords", and the raw map to be kept as JSON.
        AppsFlyerLib.getInstance().conversionListener!!.onConversionDataSuccess(
            mapOf("media_source" to "googleadwords_int", "af_status" to "Non-organic")
        )
        awaitStored("advertisement_id")

        assertEquals("1.0.0", mars.getAppVersionName())
        assertEquals("adwords", mars.getChannel())
        assertEquals("googleadwords_int", JSONObject(mars.getConversionData()!!).getString("media_source"))
        assertEquals("FR", mars.getCountryCode())
        assertEquals("game://level/3", mars.getDeepLinkUrlScheme())
        assertEquals("ad-id-1", mars.getDeviceId())
        assertEquals("35", mars.getSystemVersion())

        mars.rateUs()
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.torsavio.sdk", market.dataString)
    }

    @Test
    fun failedAttributionKeepsTheChannelAndStoresTheId() {
        AdsBridge.initializeWithApplication(activity.application)
        // A channel stored earlier under "channel_name" must survive a failed attribution
        // callback.
        activity.sharePreference().edit().putString("channel_name", "fb").commit()
        AppsFlyerLib.getInstance().conversionListener!!.onConversionDataFail("timeout")
        awaitStored("advertisement_id")

        val mars = MarsBridge.getInstance(activity)
        assertEquals("fb", mars.getChannel())
        // setUp cleared the advertising id, and the device id is then expected to be a single
        // space, not an empty string.
        assertEquals(" ", mars.getDeviceId())
    }

    @Test
    fun deferredAppLinkFromTheLaunchIntentIsTheDeepLink() {
        // This app link arrives only as an "al_applink_data" bundle extra with a target_url, not
        // as the intent's data URI.
        val appLink = Intent(Intent.ACTION_MAIN).putExtra(
            "al_applink_data", android.os.Bundle().apply { putString("target_url", "https://game.example/promo") }
        )
        val linked = Robolectric.buildActivity(Activity::class.java, appLink).setup().get()
        val mars = MarsBridge.getInstance(linked)
        // The link is still empty right after getInstance and is only set once the main looper
        // runs, so it is resolved in a posted task.
        assertEquals("", mars.getDeepLinkUrlScheme())
        idle()
        assertEquals("https://game.example/promo", mars.getDeepLinkUrlScheme())
    }

    @Test
    fun facebookLoginEndsCancelledByDefault() {
        val mars = MarsBridge.getInstance(activity)
        // Login is expected to start CustomFbLoginActivity from the game's activity.
        mars.facebookLogin()
        val loginIntent = shadowOf(activity).nextStartedActivity
        assertEquals(CustomFbLoginActivity::class.java.name, loginIntent.component!!.className)

        val login = Robolectric.buildActivity(CustomFbLoginActivity::class.java, loginIntent).setup().get()
        // The login activity opens a dialog for result, and cancelling that dialog must end the
        // login activity.
        val dialog = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null)
        assertTrue(login.isFinishing)

        // queued until the game sets its listener
        assertTrue(messages.isEmpty())
        // Setting the listener flushes the queued result: error code 1 with the message "cancel"
        // and an empty JSON object.
        mars.setMessageCallBackListener(recordMessages())
        assertEquals(listOf("facebookLogin {} 1 cancel"), messages)
    }

    @Test
    fun facebookLoginWithAnAccountReportsItsProfile() {
        val mars = MarsBridge.getInstance(activity)
        mars.setMessageCallBackListener(recordMessages())
        val profile = JSONObject("""{"id":"42","name":"Ann","picture":{"data":{"url":"https://pic/ann.png"}}}""")
        // The profile JSON gives the id, the name and a nested picture.data.url, which are
        // expected to come back as uid, name and picUrl.
        AccessToken.setCurrentAccessToken(AccessToken("token", profile))

        mars.facebookLogin()
        val login = Robolectric.buildActivity(CustomFbLoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The login result is posted, so it reaches the listener only after the looper runs.
        idle()

        assertEquals(1, messages.size)
        val result = messages[0].split(" ")
        assertEquals("facebookLogin", result[0])
        val user = JSONObject(result[1])
        assertEquals(listOf("42", "Ann", "https://pic/ann.png"), listOf("uid", "name", "picUrl").map { user.getString(it) })
        // Error code 0 marks a successful login.
        assertEquals("0", result[2])
        assertTrue(login.isFinishing)

        // a profile without an id reports failure and still closes the login activity
        AccessToken.setCurrentAccessToken(AccessToken("token", JSONObject("""{"name":"Bo"}""")))
        mars.facebookLogin()
        val unread = Robolectric.buildActivity(CustomFbLoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idle()
        // A profile with no id gives error code 3 and the message exactly as the bridge spells it,
        // "unknwon".
        assertEquals("facebookLogin {} 3 unknwon", messages[1])
        assertTrue(unread.isFinishing)

        // Logout is expected to leave no active access token.
        mars.facebookLogout()
        assertFalse(AccessToken.isCurrentAccessTokenActive())
    }

    @Test
    fun eventsReachTheirServices() {
        val mars = MarsBridge.getInstance(activity)
        assertTrue(mars.isEventTrackerReady())

        mars.logAppsFlyerEvent("purchase", """{"price": 2, "item": "sword"}""")
        // Text that is not JSON must not be tracked at all, which the single() below checks, since
        // it throws unless exactly one event was recorded.
        mars.logAppsFlyerEvent("broken", "{not json")
        val tracked = AppsFlyerLib.getInstance().trackedEvents.single()
        assertEquals("purchase", tracked.name)
        // The numeric price is expected to reach AppsFlyer as the Int 2, not as a string.
        assertEquals(mapOf("price" to 2, "item" to "sword"), tracked.values)

        mars.logFireBaseEvent("tutorial", """{"step": "3"}""")
        // A malformed payload logs nothing, so the last logged event is still "tutorial".
        mars.logFireBaseEvent("broken", "[")
        val logged = FirebaseAnalytics.getInstance(activity).loggedEvents.last()
        assertEquals("tutorial", logged.first)
        assertEquals("3", logged.second!!.getString("step"))

        // Dimension number 2 is expected to land at index 1 of customDimensions, so dimension
        // numbers start at 1.
        mars.logGameAnalyticCustomDimension(2, "whale")
        mars.logGameAnalyticEvent("shop:open", 1.5)
        mars.logGameAnalyticGameProgress(2, "w1", "s2", "l3", 40)
        assertEquals("whale", GameAnalytics.customDimensions[1])
        // The design event joins its id and value with colons; progression status 2 is expected to
        // become "Complete", followed by the three levels and the score.
        assertEquals(
            listOf("design:shop:open:1.5", "progression:Complete:w1:s2:l3:40"),
            GameAnalytics.events.takeLast(2)
        )
    }

    @Test
    fun remoteConfigAnswersItsDefaultAndTurnsReady() {
        val mars = MarsBridge.getInstance(activity)
        // Before the fetch completes, the in-app default value is returned and the config is not
        // yet ready; running the looper makes it ready.
        assertEquals("hello", mars.getRemoteConfig("welcome_message"))
        assertFalse(mars.isRemoteConfigReady())
        idle()
        assertTrue(mars.isRemoteConfigReady())
    }
}
