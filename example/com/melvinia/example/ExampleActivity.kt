/*
 * Launcher screen that only calls BeaconActivity.open when created; ExampleHost follows the intent
 * that call starts.
 */
package com.melvinia.example

import android.app.Activity
import android.os.Bundle
import com.melvinia.beacon.ui.BeaconActivity

/**
 * The example host's only screen: it opens Beacon.
 */
class ExampleActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    BeaconActivity.open(this)
  }
}
