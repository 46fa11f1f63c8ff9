/*
 * Reads the brand, model and Android release from android.os.Build behind an interface, so another
 * implementation can replace it.
 */
package com.melvinia.beacon.internal.core.util

import android.os.Build

interface DeviceInformation {
  fun brand(): String
  fun model(): String
  fun osVersion(): String
}

internal class AndroidDeviceInformation : DeviceInformation {
  override fun brand(): String = Build.BRAND
  override fun model(): String = Build.MODEL
  override fun osVersion(): String = Build.VERSION.RELEASE
}
