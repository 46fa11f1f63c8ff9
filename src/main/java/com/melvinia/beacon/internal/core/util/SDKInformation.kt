/*
 * Reports the SDK version name; the implementation returns a fixed string built into the class.
 */
package com.melvinia.beacon.internal.core.util

interface SDKInformation {
  fun versionName(): String
}

/**
 * The release of this SDK, the same one the datastore records as the current SDK version.
 */
internal class BeaconSDKInformation : SDKInformation {
  override fun versionName(): String = "6.0.0"
}
