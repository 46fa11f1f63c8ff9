package com.melvinia.beacon.internal.presentation.ui.home

import android.view.View
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home screen against the Beacon API stand-in: suggestions, search, the Ask chooser. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

  private val standIn = BeaconUi.standIn

  private fun home(screen: BeaconScreens = BeaconScreens.DEFAULT, vararg args: String): HomeActivity {
    BeaconUi.start("standin-beacon", standIn.url)
    val intent = BeaconUi.open { BeaconActivity.open(it, screen, args.toList()) }
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
  }

  @Test
  fun `home shows the suggestions, and the Ask chooser offers no chat without agents`() {
    val home = home()
    BeaconUi.awaitText(home, "Reset your password")
    assertTrue("Export your data" in BeaconUi.texts(home.window.decorView))
    assertEquals(View.VISIBLE, home.findViewById<View>(R.id.homeAskChooseEmailContainer).visibility)
    assertEquals(View.GONE, home.findViewById<View>(R.id.homeAskChatChooseChatContainer).visibility)
  }

  @Test
  fun `a search shows the matching articles, and none the empty state`() {
    BeaconUi.awaitText(home(BeaconScreens.SEARCH_SCREEN, "billed"), "When are you billed?")
    val empty = home(BeaconScreens.SEARCH_SCREEN, "zebra")
    BeaconUi.await { empty.findViewById<View>(R.id.homeAnswersView).takeIf { BeaconUi.texts(it).isNotEmpty() } }
  }
}
