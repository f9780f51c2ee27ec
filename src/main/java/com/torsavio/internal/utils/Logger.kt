/*
 * Writes Android log messages filtered by a threshold that detectLevel sets once, when the object
 * is first used. A message is written when the threshold's numeric level is at least the message's
 * own level. For example, DEBUG lets debug, info, warning and error through but not verbose. Any
 * failure to read or parse the setting, including an empty value, leaves the threshold at NONE and
 * turns logging off.
 */
package com.torsavio.internal.utils

import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader

internal object Logger {
  enum class LogLevel(val level: Int) {
    NONE(0),
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4),
    VERBOSE(5),
    /**
     * POPUP has the highest value, so it enables every method here.
     */
    POPUP(6)
  }

  private val TAG = "ares_version_name"
  /**
   * Messages are written under this tag, "unknown", not under TAG.
   */
  private var logTag: String
  private var level: Logger.LogLevel = Logger.LogLevel.NONE

  private val toastThread: HandlerThread = HandlerThread("Toast Thread").also {
    it.start()
    Handler(it.looper)
  }

  init {
    logTag = "unknown"
    detectLevel()
  }

  fun getTag(): String {
    return TAG
  }

  // Reads the log level name from the "log.tag.logger" system property
  private fun detectLevel() {
    try {
      val process = Runtime.getRuntime().exec("getprop log.tag.logger")
      val inputStream = process.inputStream
      val bufferedReader = BufferedReader(InputStreamReader(inputStream))
      val stringBuilder = StringBuilder()
      var line: String?
      while (bufferedReader.readLine().also({ line = it }) != null) {
        stringBuilder.append(line).append("\n")
      }
      process.waitFor()
      inputStream.close()
      bufferedReader.close()
      process.destroy()

      level =
        Logger.LogLevel.valueOf(stringBuilder.toString().trim { it <= ' ' })
    } catch (e: Exception) {
      level = Logger.LogLevel.NONE
    }
  }

  fun debug(s: String, throwable: Throwable? = null) {
    // The NONE check sits apart from the threshold test, but NONE's level of 0 would fail every
    // threshold anyway.
    if (level != LogLevel.NONE) {
      if (level.level >= LogLevel.DEBUG.level) {
        if (throwable == null) {
          Log.d(logTag, s)
        } else {
          Log.d(logTag, s, throwable)
        }
      }
    }

  }

  fun error(s: String, throwable: Throwable? = null) {
    if (level != LogLevel.NONE) {
      if (level.level >= LogLevel.ERROR.level) {
        if (throwable == null) {
          Log.e(logTag, s)
        } else {
          Log.e(logTag, s, throwable)
        }
      }
    }

  }


  fun info(s: String, throwable: Throwable? = null) {
    if (level != LogLevel.NONE) {
      if (level.level >= LogLevel.INFO.level) {
        if (throwable == null) {
          Log.i(logTag, s)
        } else {
          Log.i(logTag, s, throwable)
        }
      }
    }
  }

  fun verbose(s: String, throwable: Throwable? = null) {
    if (level != LogLevel.NONE) {
      if (level.level >= LogLevel.VERBOSE.level) {
        if (throwable == null) {
          Log.v(logTag, s)
        } else {
          Log.v(logTag, s, throwable)
        }

      }
    }

  }


  fun warning(s: String, throwable: Throwable? = null) {
    if (level != LogLevel.NONE) {
      if (level.level >= LogLevel.WARNING.level) {
        if (throwable == null) {
          Log.w(logTag, s)
        } else {
          Log.w(logTag, s, throwable)
        }
      }
    }
  }
}
