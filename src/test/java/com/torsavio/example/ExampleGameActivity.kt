/*
 * On create, registers a message listener and an ad listener, sets the user id, prints device and
 * remote values, logs one AppsFlyer event and shows a banner. Loading is put off until
 * initSuccessful, and showing until ready, so each ad is only asked for once the SDK is up and
 * only shown once loaded. Every callback prints a line, making the order visible in ExampleRun's
 * output.
 */
package com.torsavio.example

import android.app.Activity
import android.os.Bundle
import com.torsavio.sdk.AdListener
import com.torsavio.sdk.AdsBridge
import com.torsavio.sdk.MarsBridge
import com.torsavio.sdk.MessageListener

/**
 * The game's part, as a game does it: the launcher activity that calls the SDK with placements
 * from the shipped mars_config.json and prints what comes back.
 */
class ExampleGameActivity : Activity() {
    /**
     * Assigned in onCreate before the listener is registered, so the listener's callbacks find it
     * set.
     */
    private lateinit var ads: AdsBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mars = MarsBridge.getInstance(this)
        ads = AdsBridge.getInstance(this)
        mars.setMessageCallBackListener(object : MessageListener {
            override fun onResult(action: String, resultJson: String, errorCode: Int, errorMessage: String) {
                println("message: $action $resultJson code=$errorCode $errorMessage")
            }
        })
        // Registered before setUserId, since with the shipped config the init callback only comes
        // once the user id is set.
        ads.setAdListener(PrintingAdListener())
        ads.setUserId("player-1")

        println("app version: ${mars.getAppVersionName()}")
        println("channel: ${mars.getChannel()}")
        println("country: ${mars.getCountryCode()}")
        println("deep link: ${mars.getDeepLinkUrlScheme()}")
        println("system version: ${mars.getSystemVersion()}")
        println("remote welcome_message: ${mars.getRemoteConfig("welcome_message")}")
        // The event's parameters are passed as a JSON string.
        mars.logAppsFlyerEvent("level_start", "{\"level\": 1}")
        ads.showBanner("banner")
    }

    private inner class PrintingAdListener : AdListener {
        override fun clicked(adType: String, adPlacement: String) = println("ad clicked: $adType $adPlacement")
        override fun closed(adType: String, adPlacement: String) = println("ad closed: $adType $adPlacement")
        override fun error(adType: String, adPlacement: String, errorCode: Int, errorMessage: String) =
            println("ad error: $adType $adPlacement $errorCode $errorMessage")
        override fun initSuccessful() {
            println("ads initialized")
            // These placement names, like banner, match units of the shipped config.
            ads.loadRewardVideo("rewarded")
            ads.loadInterstitial("interstitial")
        }

        override fun opened(adType: String, adPlacement: String) = println("ad opened: $adType $adPlacement")
        override fun playended(adType: String, adPlacement: String) = println("ad play ended: $adType $adPlacement")
        override fun rewarded(adType: String, adPlacement: String) = println("ad rewarded: $adType $adPlacement")
        override fun shown(adType: String, adPlacement: String) = println("ad shown: $adType $adPlacement")

        override fun ready(adType: String, adPlacement: String) {
            println("ad ready: $adType $adPlacement")
            // Only the two full-screen placements are shown on ready; any other, such as banner,
            // is just printed.
            when (adPlacement) {
                "rewarded" -> ads.showRewardedVideo(adPlacement)
                "interstitial" -> ads.showInterstitial(adPlacement)
            }
        }
    }
}
