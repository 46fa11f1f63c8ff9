/*
 * Checks where BeaconActivity's open calls lead: a plain or signed open starts HomeActivity
 * directly, while a chosen screen goes through CustomNavigateActivity. The tests build that screen
 * from the captured intent, then poll until it starts its target or shows its error view. The
 * beacon id given to start picks the server config each case depends on.
 */
package com.melvinia.beacon.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.internal.presentation.ui.navigate.CustomNavigateActivity
import com.melvinia.beacon.model.BeaconScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opening Beacon from a host: the home screen, or a chosen screen routed by the config. */
@RunWith(RobolectricTestRunner::class)
class OpenBeaconTest {

  /**
   * standIn is lazy in the BeaconUi object, so every test in the process shares one server and
   * whatever it has stored.
   */
  private val standIn = BeaconUi.standIn

  private fun start(beaconId: String) = BeaconUi.start(beaconId, standIn.url)

  private fun open(open: (Activity) -> Unit) = BeaconUi.open(open)

  /**
   * Fails at once if open did not target the routing screen; otherwise builds it from that intent
   * through resume, so it acts on the extras open set.
   */
  private fun navigate(intent: Intent): CustomNavigateActivity {
    assertEquals(CustomNavigateActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(CustomNavigateActivity::class.java, intent).setup().get()
  }

  @Test
  fun `open starts the home screen, with the secure-mode signature when given`() {
    start("standin-beacon")
    assertEquals(HomeActivity::class.java.name, open { BeaconActivity.open(it) }.component!!.className)
    val intent = open { BeaconActivity.openWithSignature(it, "sig-1", BeaconScreens.ASK) }
    assertEquals(HomeActivity::class.java.name, intent.component!!.className)
    assertEquals("sig-1", intent.getStringExtra(BeaconActivity.KEY_SIGNATURE))
  }

  @Test
  fun `an article selector lands on the article and leaves no step behind`() {
    start("standin-beacon")
    val screen = navigate(open { BeaconActivity.open(it, BeaconScreens.ARTICLE_SCREEN, listOf("export-data")) })
    // The router may start the article only after later looper tasks have run, so await polls
    // rather than reading the queue once.
    val article = BeaconUi.await { shadowOf(screen).nextStartedActivity }
    assertEquals(ArticleActivity::class.java.name, article.component!!.className)
    assertEquals("export-data", article.getStringExtra(ArticleActivity.INTENT_ARTICLE_ID))
    // The router finishing itself is what leaves no step behind: Back from the article would skip
    // it.
    assertTrue(screen.isFinishing)
  }

  @Test
  fun `search, contact form and previous messages each start their screen`() {
    start("standin-beacon")
    val search = open { BeaconActivity.open(it, BeaconScreens.SEARCH_SCREEN, listOf("billing")) }
    assertEquals(HomeActivity::class.java.name, search.component!!.className)
    mapOf(
      BeaconScreens.CONTACT_FORM_SCREEN to SendMessageActivity::class.java,
      BeaconScreens.PREVIOUS_MESSAGES to ConversationsActivity::class.java
    ).forEach { (selected, screenClass) ->
      val screen = navigate(open { BeaconActivity.open(it, selected) })
      val started = BeaconUi.await { shadowOf(screen).nextStartedActivity }
      assertEquals(screenClass.name, started.component!!.className)
      // Setting up the started screen from the router's intent fails the test if the extras it
      // passed are not enough for that screen.
      Robolectric.buildActivity(screenClass, started).setup()
    }
  }

  @Test
  fun `a screen the config disables shows the misconfiguration error`() {
    start("docs-only-beacon")
    val screen = navigate(open { BeaconActivity.open(it, BeaconScreens.CONTACT_FORM_SCREEN) })
    // Waiting for the error view first gives the router its chance to act before the check that it
    // started nothing.
    BeaconUi.await { screen.findViewById<View>(R.id.customNavigateErrorView).takeIf { it.visibility == View.VISIBLE } }
    assertEquals(null, shadowOf(screen).nextStartedActivity)
  }
}
