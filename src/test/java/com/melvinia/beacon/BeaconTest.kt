/*
 * Tests the public `Beacon` facade against the datastore it persists into. `start()` creates
 * `BeaconInitProvider`, as Android would at app start, then builds with a beacon id. Every public
 * call after that reads or writes the datastore returned by `Beacon.getDatastore()`. The tests
 * cover auto-initialisation and its opt-out, identify and logout, attribute limits, the pre-filled
 * form, enabled overrides, suggested-article overrides and push token storage. Calls made before
 * initialisation, or with a blank required value, throw `SDKInitException`.
 */
package com.melvinia.beacon

import android.content.Context
import android.content.pm.ProviderInfo
import android.os.Bundle
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconTest {

  private val context: Context = RuntimeEnvironment.getApplication()

  /** Android creates the manifest's provider at app start; Robolectric leaves that to the test. */
  private fun start(): Beacon {
    Robolectric.setupContentProvider(BeaconInitProvider::class.java, "com.melvinia.beacon.ui.beaconinitprovider")
    return Beacon.Builder().withBeaconId("beacon-1").build()
  }

  @Test
  fun `the provider auto-initialises the datastore that the public calls use`() {
    start()
    assertEquals("beacon-1", Beacon.beaconId())
    val prefs = context.getSharedPreferences("com.melvinia.beacon.prefs", Context.MODE_PRIVATE)
    // The id is written to the SDK's own preferences file, not only held in memory.
    assertEquals("beacon-1", prefs.getString("com.melvinia.beacon.BEACON_ID", null))
    assertEquals(context.packageName, Beacon.getDatastore().appId)
    // An install id exists right after start; logout later replaces it.
    assertTrue(Beacon.getDatastore().installId.isNotEmpty())
    assertEquals("6.0.0", Beacon.version())
  }

  @Test
  fun `with auto-init switched off the builder needs a context and a beacon id`() {
    // Setting the meta-data flag to false before the provider attaches makes it skip
    // auto-initialisation. `getInternalMutablePackageInfo` lets the test edit the manifest data
    // Robolectric loaded.
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        .applicationInfo.metaData = Bundle().apply { putBoolean("com.melvinia.beacon.SDKAutoInitialise", false) }
    // Drops any datastore left from an earlier test in this JVM, so the checks below see an
    // uninitialised SDK.
    Beacon.setDatastore(null)
    BeaconInitProvider().attachInfo(context, ProviderInfo())

    // Without auto-init even `isEnabled` throws, and `build()` without a beacon id throws too;
    // with context and id it succeeds.
    assertThrows(SDKInitException::class.java) { Beacon.isEnabled() }
    assertThrows(SDKInitException::class.java) { Beacon.Builder().withContext(context).build() }
    Beacon.Builder().withContext(context).withBeaconId("beacon-2").build()
    assertEquals("beacon-2", Beacon.beaconId())
  }

  @Test
  fun `identify, logout and clear`() {
    start()
    // A blank email is refused with `SDKInitException`.
    assertThrows(SDKInitException::class.java) { Beacon.identify("") }
    // The last argument is not a valid url, and the avatar stays null as a result.
    Beacon.identify("ann@example.com", "Ann", "Acme", "CTO", "not a url")
    assertEquals("ann@example.com", Beacon.email())
    assertEquals("Ann", Beacon.getDatastore().name)
    assertEquals("Acme", Beacon.getDatastore().company)
    assertEquals(null, Beacon.getDatastore().avatar)
    assertFalse(Beacon.getDatastore().isVisitor)

    val installId = Beacon.getDatastore().installId
    // `logout` clears the email, turns the user back into a visitor and issues a new install id,
    // but keeps the beacon id.
    Beacon.logout()
    assertFalse(Beacon.userHasEmail())
    assertTrue(Beacon.getDatastore().isVisitor)
    assertTrue(installId != Beacon.getDatastore().installId)
    assertEquals("beacon-1", Beacon.beaconId())

    // `clear()` goes further and leaves the SDK disabled.
    Beacon.clear()
    assertFalse(Beacon.isEnabled())
  }

  @Test
  fun `user attributes stop at 30 and session attributes below 20`() {
    start()
    // Thirty distinct keys fit. A 31st key is refused, and at the limit even a new value for an
    // existing key is refused.
    repeat(30) { assertTrue(Beacon.addAttributeWithKey("key$it", "value")) }
    assertFalse(Beacon.addAttributeWithKey("key31", "value"))
    assertFalse(Beacon.addAttributeWithKey("key0", "new value"))
    // `removeAttribute` reports whether the key was there: true the first time, false the second.
    assertTrue(Beacon.removeAttribute("key0"))
    assertFalse(Beacon.removeAttribute("key0"))
    assertEquals(29, Beacon.getDatastore().userAttributes.size)
    Beacon.clearAttributes()
    assertTrue(Beacon.getDatastore().userAttributes.isEmpty())

    // A map of twenty session attributes is rejected whole, so the limit lies below 20. In the
    // accepted map the blank key is dropped and the rest kept.
    assertFalse(Beacon.setSessionAttributes((1..20).associate { "s$it" to "v" }))
    assertTrue(Beacon.setSessionAttributes(mapOf("plan" to "gold", " " to "blank name dropped")))
    assertEquals(mapOf("plan" to "gold"), Beacon.getSessionAttributes())
  }

  @Test
  fun `pre-filled form, its resets and the custom-field switch`() {
    start()
    // Custom field values are keyed by field id.
    val form = PreFilledForm(name = "Ann", subject = "Help", customFieldValues = mutableMapOf(7 to "x"))
    Beacon.addPreFilledForm(form)
    assertEquals(form, Beacon.getDatastore().preFilledForm)
    Beacon.getDatastore().contactFormDraft = form
    // Each reset returns only its own form to an empty `PreFilledForm`.
    Beacon.contactFormReset()
    assertEquals(PreFilledForm(), Beacon.getDatastore().contactFormDraft)
    Beacon.prefilledFormReset()
    assertEquals(PreFilledForm(), Beacon.getDatastore().preFilledForm)
    Beacon.showPrefilledCustomFields(false)
    assertFalse(Beacon.getDatastore().showPrefilledCustomFields)
  }

  @Test
  fun `enabled overrides apply over the config`() {
    start()
    // With no fetched config, docs read as off until the override turns them on.
    assertFalse(Beacon.docsEnabled())
    Beacon.setOverrideDocsEnabled(true)
    Beacon.setOverrideChatEnabled(true)
    assertTrue(Beacon.docsEnabled())
    assertTrue(Beacon.chatEnabled())
    assertFalse(Beacon.messagingEnabled())
    // After `setConfigOverrides`, `docsEnabled` reads false again, so the docs override set above
    // no longer applies, while messaging turns on and previous messages off.
    Beacon.setConfigOverrides(com.melvinia.beacon.model.BeaconConfigOverrides(messagingEnabled = true, enablePreviousMessages = false))
    assertTrue(Beacon.messagingEnabled())
    assertFalse(Beacon.docsEnabled())
    assertFalse(Beacon.previousMessagesEnabled())
  }

  @Test
  fun `suggested article overrides are stored and reset`() {
    start()
    // Id and url entries can be mixed, and the stored list keeps their order.
    Beacon.setOverrideSuggestedArticlesOrLinks(listOf(
        SuggestedArticle.SuggestedArticleWithId("a1"),
        SuggestedArticle.SuggestedArticleWithUrl("Docs", "https://example.com/docs")))
    val stored = Beacon.getDatastore().suggestionArticles
    assertEquals("a1", (stored[0] as SuggestedArticle.SuggestedArticleWithId).id)
    assertEquals("https://example.com/docs", (stored[1] as SuggestedArticle.SuggestedArticleWithUrl).url)
    // The id-only setter replaces the whole list.
    Beacon.setOverrideSuggestedArticles(listOf("b2"))
    assertEquals("b2", (Beacon.getDatastore().suggestionArticles.single() as SuggestedArticle.SuggestedArticleWithId).id)
    Beacon.resetSuggestedArticlesOverrides()
    assertTrue(Beacon.getDatastore().suggestionArticles.isEmpty())
  }

  @Test
  fun `a new push token is stored unregistered, the same one changes nothing`() {
    start()
    // A blank token throws.
    assertThrows(SDKInitException::class.java) { Beacon.setFirebaseCloudMessagingToken("") }
    Beacon.setFirebaseCloudMessagingToken("token-1")
    assertEquals("token-1", Beacon.getDatastore().pushToken)
    // A new token starts unregistered, leaving it for the registrar to send.
    assertFalse(Beacon.getDatastore().pushTokenRegistered)
    Beacon.getDatastore().pushTokenRegistered = true
    // The same token again leaves the registered flag as it was.
    Beacon.setFirebaseCloudMessagingToken("token-1")
    assertTrue(Beacon.getDatastore().pushTokenRegistered)
  }
}
