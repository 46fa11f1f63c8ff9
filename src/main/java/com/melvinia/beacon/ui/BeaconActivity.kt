package com.melvinia.beacon.ui

import android.app.Application
import android.content.Context

/**
 * How a host opens Beacon: the home screen, or a chosen screen through CustomNavigateActivity.
 */
class BeaconActivity private constructor() {

  companion object {
    const val KEY_SIGNATURE = "KEY_SIGNATURE"
    const val BEACON_SCREEN_KEY = "BEACON_SCREEN_KEY"

    private var lifecycleHandler: BeaconEventLifecycleHandler? = null

    /**
     * Registers the listeners told when the first Beacon screen opens and after the last one
     * closes; a later call replaces them.
     */
    @JvmStatic
    fun setLifecycleListeners(
      context: Context,
      onOpenedListener: BeaconOnOpenedListener?,
      onClosedListener: BeaconOnClosedListener?
    ) {
      val application = context.applicationContext as Application
      lifecycleHandler?.let { application.unregisterActivityLifecycleCallbacks(it) }
      lifecycleHandler = BeaconEventLifecycleHandler(onOpenedListener, onClosedListener).also {
        application.registerActivityLifecycleCallbacks(it)
      }
    }
  }
}
