/*
 * Public entry points of the SDK: open and openWithSignature wrap the screen and its args in a
 * BeaconScreenSelector and pass it, with the optional signature, to the private open. That method
 * sends the default, search and ask screens to HomeActivity and all others to
 * CustomNavigateActivity. setLifecycleListeners keeps one lifecycle handler registered on the
 * Application at a time, and the private constructor leaves only the companion's members usable.
 */
package com.melvinia.beacon.ui

import android.app.Application
import android.content.Context
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.navigate.CustomNavigateActivity
import com.melvinia.beacon.model.BeaconScreens

/**
 * How a host opens Beacon: the home screen, or a chosen screen through CustomNavigateActivity.
 */
class BeaconActivity private constructor() {

  companion object {
    /**
     * Public constants whose values equal their names.
     */
    const val KEY_SIGNATURE = "KEY_SIGNATURE"
    const val BEACON_SCREEN_KEY = "BEACON_SCREEN_KEY"

    /**
     * Kept so the next setLifecycleListeners call can unregister it from the Application.
     */
    private var lifecycleHandler: BeaconEventLifecycleHandler? = null

    /**
     * Opens Beacon on [screen], the home screen by default. [args] holds the article id of
     * ARTICLE_SCREEN and the search term of SEARCH_SCREEN; without it those throw SDKInitException.
     */
    @JvmStatic
    @JvmOverloads
    fun open(context: Context, screen: BeaconScreens = BeaconScreens.DEFAULT, args: List<String> = emptyList()) {
      // A null signature marks the non-secure path; for the default screen it leads to
      // HomeActivity.start.
      open(context, null, BeaconScreenSelector(screen, args))
    }

    /**
     * As [open], in secure mode: [signature] is the secure-mode signature of the identified user.
     */
    @JvmStatic
    @JvmOverloads
    fun openWithSignature(
      context: Context,
      signature: String,
      screen: BeaconScreens = BeaconScreens.DEFAULT,
      args: List<String> = emptyList()
    ) {
      open(context, signature, BeaconScreenSelector(screen, args))
    }

    /**
     * The home screen takes the default, search and ask screens; CustomNavigateActivity routes the
     * others by the config.
     */
    private fun open(context: Context, signature: String?, selector: BeaconScreenSelector) {
      when (selector.screen) {
        BeaconScreens.DEFAULT ->
          if (signature == null) HomeActivity.start(context) else HomeActivity.startWithSignature(context, signature)
        // The search term is the first arg; signature.orEmpty() passes an empty string when no
        // signature was given, as the ask and custom branches also do.
        BeaconScreens.SEARCH_SCREEN -> HomeActivity.startWithSearch(context, signature.orEmpty(), selector.args[0])
        BeaconScreens.ASK -> HomeActivity.startForAsk(context, signature.orEmpty())
        else -> CustomNavigateActivity.start(context, signature.orEmpty(), selector)
      }
    }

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
      // Taking applicationContext lets any Context, an Activity included, reach the Application.
      val application = context.applicationContext as Application
      // Unregistering the previous handler first means at most one handler is registered through
      // this method.
      lifecycleHandler?.let { application.unregisterActivityLifecycleCallbacks(it) }
      lifecycleHandler = BeaconEventLifecycleHandler(onOpenedListener, onClosedListener).also {
        application.registerActivityLifecycleCallbacks(it)
      }
    }
  }
}
