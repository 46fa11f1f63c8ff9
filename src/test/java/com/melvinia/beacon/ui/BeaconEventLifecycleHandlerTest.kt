/*
 * Registers open and close counters on the application, then creates a plain activity and two SDK
 * screens. The open listener must have fired once in all. Destroying the first SDK screen alone
 * must fire nothing, and destroying the rest must fire the close listener exactly once.
 */
package com.melvinia.beacon.ui

import android.app.Activity
import com.melvinia.beacon.internal.presentation.FirstSdkScreen
import com.melvinia.beacon.internal.presentation.SecondSdkScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BeaconEventLifecycleHandlerTest {

  @Test
  fun listenersFireOnceOnTheFirstSdkScreenAndOnceAfterTheLast() {
    var opened = 0
    var closed = 0
    BeaconActivity.setLifecycleListeners(RuntimeEnvironment.getApplication(), { opened++ }, { closed++ })

    val host = Robolectric.buildActivity(Activity::class.java).create()
    val first = Robolectric.buildActivity(FirstSdkScreen::class.java).create()
    val second = Robolectric.buildActivity(SecondSdkScreen::class.java).create()
    // Comparing the pair (opened, closed) checks both counts in one assertion.
    assertEquals(1 to 0, opened to closed)

    first.destroy()
    assertEquals(1 to 0, opened to closed)
    second.destroy()
    host.destroy()
    assertEquals(1 to 1, opened to closed)
  }
}
