/*
 * Checks the device API level against a release, inclusively: on API 23 both M.orGreater() and
 * M.orLower() are true.
 */
package com.melvinia.common.utils

import android.os.Build

/**
 * Android releases by API level, compared with the running device.
 */
enum class AndroidVersion(val apiLevel: Int) {
  M(Build.VERSION_CODES.M);

  fun orGreater(): Boolean = Build.VERSION.SDK_INT >= apiLevel

  fun orLower(): Boolean = Build.VERSION.SDK_INT <= apiLevel
}
