/*
 * Supplies the Robolectric host application, which initialises ThreeTen time zone data in
 * `onCreate` before test code uses the SDK.
 */
package com.melvinia.beacon

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen

/**
 * The host app under Robolectric. On a device the SDK's provider sets up ThreeTen's time zones at
 * process start, before any SDK code runs; Robolectric keeps one process for many tests, so the host
 * does it at each app start and the provider's own call is then a no-op.
 */
class TestHostApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    AndroidThreeTen.init(this)
  }
}
