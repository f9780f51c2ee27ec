/*
 * Constructing the handler installs it as the process-wide default uncaught exception handler and
 * keeps the handler that was there before. Matching needs both the cause's type name and its exact
 * message. When an exception matches, the crashed thread ends without the earlier handler ever
 * seeing it.
 */
package com.torsavio.internal.utils

import android.annotation.SuppressLint
import android.content.Context

import java.text.SimpleDateFormat
import java.util.Locale

// Swallows known crashes listed in ignoredErrors; everything else goes to the previous handler
internal class CrashHandler private constructor(private val context: Context) : Thread.UncaughtExceptionHandler {
  private val defaultHandler: Thread.UncaughtExceptionHandler

  private val infos: MutableMap<String, String> = mutableMapOf()
  private val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
  private val ignoredErrors: MutableList<Pair<String, String>>

  companion object {
    @SuppressLint("StaticFieldLeak")
    private var instance: CrashHandler? = null

    // Every call made while instance is null builds a handler, and building one is what installs
    // it.
    fun getInstance(context: Context): CrashHandler? {
      if (instance == null) {
        synchronized(CrashHandler::class) {
          instance = CrashHandler(context)
        }
      }

      return instance
    }
  }

  init {
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    ignoredErrors = mutableListOf<Pair<String, String>>()
    Thread.setDefaultUncaughtExceptionHandler(this)
    ignoredErrors.add("IllegalArgumentException" to "SDK key is too short")
  }

  private fun isIgnored(e: Throwable): Boolean {
    for (exceptionInfo in ignoredErrors) {
      // Matches on the cause's toString, which starts with its class name, and then on its exact
      // message. A null cause never matches.
      if (e.cause.toString().contains(exceptionInfo.first)) {
        if (e.cause?.message == exceptionInfo.second) {
          return true
        }
      }
    }
    return false
  }

  override fun uncaughtException(t: Thread, e: Throwable) {
    if (!isIgnored(e)) {
      defaultHandler.uncaughtException(t, e)
    }
  }
}
