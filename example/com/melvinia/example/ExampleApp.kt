/*
 * Order matters at start-up: the API address is set before the SDK is built, and the colour
 * override is applied after it.
 */
package com.melvinia.example

import android.app.Application
import app.http.ApiAddress
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.model.BeaconConfigOverrides

/**
 * The example host's application: builds Beacon with its beacon id and brand colour and points the
 * SDK at the API address given in the system property "beacon.apiAddress" (the stand-in's, when
 * ExampleHost runs).
 */
class ExampleApp : Application() {
  override fun onCreate() {
    super.onCreate()
    // When the property is absent this passes null, which set treats as unset, so requests keep
    // their own hosts.
    ApiAddress.set(System.getProperty("beacon.apiAddress"))
    Beacon.Builder().withContext(this).withBeaconId(BEACON_ID).build()
    Beacon.setConfigOverrides(BeaconConfigOverrides(color = "#2e7d32"))
  }

  companion object {
    const val BEACON_ID = "standin-beacon"
  }
}
