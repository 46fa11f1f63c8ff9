/*
 * Reports when Beacon screens open and when the last one closes. It counts live activities whose
 * class name starts with either Beacon package, fires the opened listener when the count goes from
 * zero to one, and fires the closed listener when it goes from one to zero. Both listeners are
 * optional.
 */
package com.melvinia.beacon.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class BeaconEventLifecycleHandler(
    private val onOpenedListener: BeaconOnOpenedListener?,
    private val onClosedListener: BeaconOnClosedListener?
) : Application.ActivityLifecycleCallbacks {
    /**
     * Number of matching activities now alive.
     */
    private var created: Int = 0

    private fun beaconOpened() {
        onOpenedListener?.onOpened()
    }

    private fun beaconClosed() {
        onClosedListener?.onClosed()
    }

    /**
     * A prefix match, so activities in subpackages of either package count too.
     */
    private fun Activity.isBeaconActivity() =
        localClassName.startsWith(UI_PACKAGE) || localClassName.startsWith(INTERNAL_PACKAGE)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.isBeaconActivity()) {
            if (created == 0) {
                beaconOpened()
            }
            created++
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity.isBeaconActivity()) {
            // With two Beacon activities alive, the first destroy only drops the count to 1; the
            // second sees 1, fires closed, then reaches 0.
            if (created == 1) {
                beaconClosed()
            }
            created--
        }
    }


    companion object {
        private const val UI_PACKAGE = "com.melvinia.beacon.ui"
        private const val INTERNAL_PACKAGE = "com.melvinia.beacon.internal"
    }
}
