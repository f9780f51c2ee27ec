package com.torsavio.example

import android.net.Uri
import android.os.Looper
import com.torsavio.sdk.AdsBridge
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the example game on Robolectric, the Android host here: the manifest's provider starts
 * the SDK, then the launcher activity runs until the SDK's callbacks have arrived.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun runExampleGame() {
        startSdkProvider()
        val game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        println("ads ready: ${AdsBridge.getInstance(game.get()).isAdsReady()}")
        game.pause().stop().destroy()
    }

    companion object {
        /**
         * Android's runtime installs a default crash handler, then the manifest's providers at
         * process start; Robolectric installs neither, and starts a provider on first use.
         */
        fun startSdkProvider() {
            if (Thread.getDefaultUncaughtExceptionHandler() == null) {
                Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("crash in ${thread.name}: $e") }
            }
            RuntimeEnvironment.getApplication().contentResolver
                .query(Uri.parse("content://com.torsavio.sdk.LifeCycleProvider"), null, null, null, null)
        }
    }
}
