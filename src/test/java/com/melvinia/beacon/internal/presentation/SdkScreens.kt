/*
 * Declares two empty activities in the SDK's presentation package, for tests that need two
 * distinct SDK screens.
 */
package com.melvinia.beacon.internal.presentation

import android.app.Activity

// Two activities in the SDK's package, as BeaconEventLifecycleHandler counts them.
class FirstSdkScreen : Activity()

class SecondSdkScreen : Activity()
