/*
 * Shared-preferences accessor and density-based unit conversions.
 */
@file:JvmName("CommonUtils")

package com.torsavio.internal.utils

import android.content.Context
import android.content.SharedPreferences

fun Context.sharePreference(): SharedPreferences =
  getSharedPreferences("ares", Context.MODE_PRIVATE)

fun Number.toDip(context: Context): Int {
  // Divides by the screen density and adds 0.5 before truncating, so 30 px at density 2.0 becomes
  // 15.
  return (this.toFloat() / context.resources.displayMetrics.density + 0.5f).toInt()
}

fun Number.toPix(context: Context): Int {
  return (this.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()
}
