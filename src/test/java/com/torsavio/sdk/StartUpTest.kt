/*
 * Robolectric tests of SDK start-up and of the crash handler. startSdkProvider is expected to give
 * AppsFlyer the dev key from resources, start tracking, install CrashHandler as the default
 * uncaught-exception handler, and notify lifecycle listeners only for the game activity. The
 * second test checks that CrashHandler swallows only a RuntimeException caused by an
 * IllegalArgumentException saying the SDK key is too short, and passes every other throwable to
 * the handler it replaced.
 */
package com.torsavio.sdk

import android.app.Activity
import android.os.Looper
import com.appsflyer.AppsFlyerLib
import com.torsavio.example.ExampleGameActivity
import com.torsavio.example.ExampleRun
import com.torsavio.internal.utils.CrashHandler
import com.torsavio.internal.utils.LifeCycleManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    @Test
    fun providerStartsTheSdkForTheLauncherActivity() {
        val appsFlyer = AppsFlyerLib.getInstance()
        ExampleRun.startSdkProvider()

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appsflyer_sdk_key), appsFlyer.devKey)
        assertTrue(appsFlyer.tracking)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)

        val resumed = mutableListOf<String>()
        LifeCycleManager.getInstance().addListener(object : LifeCycleManager.LifeCycleListener() {
            override fun onActivityResumed(activity: Activity) {
                resumed.add(activity.javaClass.simpleName)
            }
        })
        Robolectric.buildActivity(Activity::class.java).setup()
        Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // A plain Activity was resumed too, but only ExampleGameActivity is reported to the
        // listener.
        assertEquals(listOf("ExampleGameActivity"), resumed)
    }

    @Test
    fun crashHandlerSwallowsOnlyTheShortKeyCrash() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val passedOn = mutableListOf<Throwable>()
        // This recording handler has to be the default before CrashHandler is created, so that
        // CrashHandler finds it as the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        // The singleton is cleared so that getInstance builds a new handler wrapping the recording
        // one, instead of returning one from an earlier test.
        val instance = CrashHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }
        instance.set(null, null)
        try {
            val handler = CrashHandler.getInstance(RuntimeEnvironment.getApplication())!!
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())

            handler.uncaughtException(Thread.currentThread(), RuntimeException(IllegalArgumentException("SDK key is too short")))
            assertTrue(passedOn.isEmpty())

            val other = RuntimeException(IllegalArgumentException("bad argument"))
            // The same message without the RuntimeException wrapper is passed on, so the match
            // depends on the cause as well as the text.
            val plain = IllegalArgumentException("SDK key is too short")
            handler.uncaughtException(Thread.currentThread(), other)
            handler.uncaughtException(Thread.currentThread(), plain)
            assertEquals(listOf<Throwable>(other, plain), passedOn)
        } finally {
            // Resets the singleton and the default handler even when an assertion fails, so later
            // tests do not inherit this handler.
            instance.set(null, null)
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
