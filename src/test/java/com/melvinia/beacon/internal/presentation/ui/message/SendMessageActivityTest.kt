/*
 * Drives the contact form that Home opens from its email option. start() launches HomeActivity,
 * waits for its content, taps homeAskChooseEmail, and builds SendMessageActivity from the intent
 * Home started. It keeps the controller so tests can pause the form. Helpers scroll each field
 * into view before touching it, tap Send, collect the custom field EditTexts, and answer the
 * attachment picker with a temporary file. The tests cover a full send with session attributes and
 * a cleared draft, hidden fields and subject checks for an identified user, pre-filling, and a
 * multi-line custom field.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconInitProvider
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.beaconapi.BeaconApiStandIn
import java.io.File
import java.nio.file.Files

/** The contact form as Home's Ask chooser opens it, against the Beacon API stand-in. */
@RunWith(RobolectricTestRunner::class)
class SendMessageActivityTest {

  private val standIn = BeaconUi.standIn
  /**
   * Kept so a test can drive the form's lifecycle, such as pause, after start() has returned.
   */
  private lateinit var controller: ActivityController<SendMessageActivity>

  /**
   * setUp runs after BeaconUi.start and before Home opens, so session attributes, identity or a
   * pre-filled form are in place when the form loads.
   */
  private fun start(setUp: () -> Unit = {}): SendMessageActivity {
    BeaconUi.start("standin-beacon", standIn.url)
    setUp()
    val home = Robolectric.buildActivity(HomeActivity::class.java, BeaconUi.open { BeaconActivity.open(it, BeaconScreens.DEFAULT, emptyList()) })
      .setup().get()
    BeaconUi.awaitText(home, "Reset your password")
    home.findViewById<View>(R.id.homeAskChooseEmail).performClick()
    val intent = BeaconUi.await { shadowOf(home).nextStartedActivity }
    controller = Robolectric.buildActivity(SendMessageActivity::class.java, intent).setup()
    return controller.get()
  }

  private fun SendMessageActivity.form() = BeaconUi.await { findViewById<View>(R.id.messageForm).takeIf { it.isShown } }

  /** [view] scrolled to as a user would, and then drawn inside the window with a height. */
  private fun <T : View> SendMessageActivity.onScreen(view: T): T {
    // With immediate set to true, requestRectangleOnScreen asks the scrolling parents to bring the
    // view in. The test then idles for layout and asserts that the view is drawn with a height, so
    // a field left below the fold fails here.
    view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
    shadowOf(Looper.getMainLooper()).idle()
    val rect = Rect()
    assertTrue(view.isShown && view.getGlobalVisibleRect(rect) && rect.height() > 0)
    return view
  }

  private fun SendMessageActivity.type(id: Int, text: String) = onScreen(findViewById<EditText>(id)).setText(text)

  private fun SendMessageActivity.send() {
    val send = onScreen(findViewById<TextView>(R.id.messageSend))
    // Checks the button shows the send label before clicking it.
    assertEquals(getString(R.string.hs_beacon_send), send.text.toString())
    send.performClick()
  }

  /**
   * The order number is taken as the last EditText under messageCustomFields in tree order, so it
   * depends on the order of the custom fields.
   */
  private fun SendMessageActivity.orderNumber() = edits(findViewById(R.id.messageCustomFields)).last()

  /**
   * Collects EditTexts depth-first in child order.
   */
  private fun edits(view: View): List<EditText> = when (view) {
    is EditText -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
    else -> emptyList()
  }

  private fun SendMessageActivity.pick(name: String) {
    onScreen(findViewById<View>(R.id.addAttachment)).performClick()
    // Awaits the picker started with request code 1009. A temporary file holding "receipt" is
    // returned as a file URI, and the name shown on screen confirms it was attached.
    val picker = BeaconUi.await { shadowOf(this).nextStartedActivityForResult?.takeIf { it.requestCode == 1009 } }
    val file = File(Files.createTempDirectory("picked").toFile(), name).apply { writeText("receipt") }
    shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    BeaconUi.awaitText(this, name)
  }

  /**
   * Counts conversation creations, that is, POSTs whose path ends in /conversations.
   */
  private fun conversationPosts() = synchronized(standIn) { standIn.received.count { it.method == "POST" && it.path.endsWith("/conversations") } }

  @Test
  fun `a visitor sends a message with two attachments and the session attributes, and sees it sent`() {
    val screen = start { Beacon.setSessionAttributes(mapOf("plan" to "pro")) }
    screen.form()
    assertFalse(screen.isFinishing)
    screen.type(R.id.messageName, "Ann")
    screen.type(R.id.messageEmail, "ann.form@example.com")
    screen.type(R.id.messageSubject, "Order")
    screen.type(R.id.messageBody, "It has not arrived")
    screen.onScreen(screen.orderNumber()).setText("42")
    screen.pick("receipt.txt")
    screen.pick("invoice.txt")

    screen.send()

    BeaconUi.await { screen.findViewById<View>(R.id.messageSentView).takeIf { it.isShown } }
    assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    // Pausing after the send and then reading the stored draft checks that no filled draft is left
    // once the message has gone.
    controller.pause()
    assertEquals(EMPTY_PREFILLED_FORM, BeaconInitProvider.datastore().contactFormDraft)
    screen.findViewById<View>(R.id.endedSecondaryButton).performClick()
    // The sent view's secondary button opens the conversations list.
    assertEquals(ConversationsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    val auth = mapOf("authorization" to "Beacon Email=ann.form@example.com,DeviceId=d")
    // Reads the list back as the form's email. This shows the conversation is stored under that
    // email with its subject, body and both attachment names.
    val list = String(standIn.handle(BeaconApiStandIn.Request("GET", "/v1/standin-beacon/conversations", headers = auth)).body)
    listOf("\"subject\":\"Order\"", "It has not arrived", "receipt.txt", "invoice.txt").forEach { assertTrue(list, list.contains(it)) }
    val sent = synchronized(standIn) { String(standIn.received.last { it.method == "POST" && it.path.endsWith("/conversations") }.body) }
    // The last create body must carry the session attribute and the custom field value. After
    // sending, the session attributes are expected to be empty.
    listOf("\"plan\":\"pro\"", "\"42\"").forEach { assertTrue(sent, sent.contains(it)) }
    assertTrue(Beacon.getSessionAttributes().isEmpty())
  }

  @Test
  fun `an identified user has no name or email fields, and an empty subject is refused`() {
    val screen = start { Beacon.identify("ida@example.com", "Ida") }
    screen.form()
    assertEquals(View.GONE, screen.findViewById<View>(R.id.messageNameInputLayout).visibility)
    assertEquals(View.GONE, screen.findViewById<View>(R.id.messageEmailInputLayout).visibility)
    screen.type(R.id.messageBody, "Hello")
    screen.onScreen(screen.orderNumber()).setText("7")
    // Taken before the send, so an equal count afterwards shows that no conversation was created.
    val posts = conversationPosts()

    screen.send()

    // The test treats a shown subject layout with a custom end icon as the sign that the empty
    // subject was refused.
    BeaconUi.await { screen.findViewById<TextInputLayout>(R.id.messageSubjectInputLayout).takeIf { it.isShown && it.endIconMode == TextInputLayout.END_ICON_CUSTOM } }
    assertEquals(posts, conversationPosts())
  }

  @Test
  fun `the pre-filled form fills the fields`() {
    val screen = start {
      // The custom value is keyed by field id 2; the test expects that field to be the order
      // number, which it checks for "99".
      Beacon.addPreFilledForm(PreFilledForm("Pia", "Refund", "Please refund", mutableMapOf(2 to "99"), email = "pia@example.com"))
    }
    screen.form()
    mapOf(R.id.messageName to "Pia", R.id.messageEmail to "pia@example.com", R.id.messageSubject to "Refund", R.id.messageBody to "Please refund")
      .forEach { (id, text) -> assertEquals(text, screen.onScreen(screen.findViewById<TextView>(id)).text.toString()) }
    assertEquals("99", screen.onScreen(screen.orderNumber()).text.toString())
  }

  @Test
  fun `a multi-line custom field takes its text on several lines`() {
    val screen = start()
    screen.form()
    // Picks the only EditText whose nearest TextInputLayout ancestor has the hint "Details";
    // single fails when there is none or more than one.
    val details = screen.onScreen(edits(screen.findViewById(R.id.messageCustomFields))
      .single { field -> generateSequence(field.parent) { it.parent }.filterIsInstance<TextInputLayout>().first().hint?.toString() == "Details" })
    details.setText("It came broken.\nThe box was wet.")
    shadowOf(Looper.getMainLooper()).idle()
    // After the looper idles for layout, the newline must give two lines, which needs a multi-line
    // input type on the field.
    assertEquals(2, details.lineCount)
  }
}
