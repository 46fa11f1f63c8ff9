package com.melvinia.example

import android.app.Application
import app.http.ApiAddress
import com.melvinia.beacon.Beacon

/**
 * The example host's application: builds Beacon with its beacon id and points the SDK at the API
 * address given in the system property "beacon.apiAddress" (the stand-in's, when ExampleHost runs).
 */
class ExampleApp : Application() {
  override fun onCreate() {
    super.onCreate()
    ApiAddress.set(System.getProperty("beacon.apiAddress"))
    Beacon.Builder().withContext(this).withBeaconId(BEACON_ID).build()
  }

  companion object {
    const val BEACON_ID = "standin-beacon"
  }
}
