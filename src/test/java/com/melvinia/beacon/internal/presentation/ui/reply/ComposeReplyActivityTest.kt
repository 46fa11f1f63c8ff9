/*
 * Drives the reply composer opened from a conversation's thread screen. conversation() seeds a
 * conversation for the email through standIn.handle, opens Home first and waits for its content,
 * then opens ConversationActivity with Home as the context. reply() taps a thread button, takes
 * the intent started with request code 99, and builds ComposeReplyActivity from it. The tests
 * cover a reply with an attachment reaching the thread, and the result codes and buttons for a
 * kept draft and an emptied one.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import standin.beaconapi.BeaconApiStandIn.Request
import java.io.File
import java.nio.file.Files

/** Replying from a conversation's thread screen, against the Beacon API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ComposeReplyActivityTest {

  private val standIn = BeaconUi.standIn

  /** Home opened as the user does first (it loads the beacon's config), then the conversation's screen. */
  private fun conversation(email: String): ConversationActivity {
    BeaconUi.start("standin-beacon", standIn.url)
    Beacon.identify(email)
    // Seeded with the same email that was just identified, so the thread screen loads this user's
    // conversation.
    val id = standIn.handle(
      Request("POST", "/v1/standin-beacon/conversations", headers = mapOf("authorization" to "Beacon Email=$email,DeviceId=d"), body = """{"text":"Hello","subject":"Help"}""".toByteArray())
    ).headers.single { it.first == "Resource-ID" }.second
    val home = Robolectric.buildActivity(HomeActivity::class.java, BeaconUi.open { BeaconActivity.open(it, BeaconScreens.DEFAULT, emptyList()) })
      .setup().get()
    BeaconUi.awaitText(home, "Reset your password")
    // Home serves as the context for the conversation's intent.
    val screen = Robolectric.buildActivity(ConversationActivity::class.java, ConversationActivity.createIntent(home, id)).setup().get()
    BeaconUi.awaitText(screen, "Hello")
    return screen
  }

  /**
   * Drains started intents until one has the wanted request code. If none has been started yet,
   * firstOrNull gives null and await tries again. Intents drained along the way are not kept.
   */
  private fun started(activity: Activity, requestCode: Int): ShadowActivity.IntentForResult =
    BeaconUi.await { generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.requestCode == requestCode } }

  private fun reply(conversation: ConversationActivity, button: Int = R.id.conversationOpenReplyButton): Pair<ShadowActivity.IntentForResult, ComposeReplyActivity> {
    conversation.findViewById<View>(button).performClick()
    val opened = started(conversation, 99)
    val reply = Robolectric.buildActivity(ComposeReplyActivity::class.java, opened.intent).setup().get()
    // Waits until the composer's text field is shown.
    BeaconUi.await { reply.findViewById<View>(R.id.replyMessage).takeIf { it.isShown } }
    return opened to reply
  }

  @Test
  fun `a reply with an attachment reaches the conversation and shows in its thread`() {
    val conversation = conversation("rae@example.com")
    val (opened, reply) = reply(conversation)
    reply.findViewById<EditText>(R.id.replyMessage).setText("Thanks, it came")
    reply.findViewById<View>(R.id.addAttachment).performClick()
    val picker = started(reply, 1009)
    val file = File(Files.createTempDirectory("picked").toFile(), "photo.txt").apply { writeText("photo") }
    // The picker, started with request code 1009, is answered with a file URI to a temporary
    // "photo.txt".
    shadowOf(reply).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    BeaconUi.awaitText(reply, "photo.txt")

    reply.findViewById<View>(R.id.messageSend).performClick()

    // A successful send is expected to finish the composer with RESULT_OK.
    BeaconUi.await { reply.takeIf { it.isFinishing } }
    assertEquals(Activity.RESULT_OK, shadowOf(reply).resultCode)
    val sent = synchronized(standIn) { standIn.received.last { it.method == "POST" && it.path.endsWith("/reply") } }
    // The posted reply must contain the text and must not have an empty attachmentIds array.
    assertTrue(String(sent.body), String(sent.body).contains("Thanks, it came") && !String(sent.body).contains("\"attachmentIds\":[]"))
    // Handing the result to the thread screen is what makes it show the new reply and its
    // attachment.
    shadowOf(conversation).receiveResult(opened.intent, Activity.RESULT_OK, null)
    BeaconUi.awaitText(conversation, "Thanks, it came")
    BeaconUi.awaitText(conversation, "photo.txt")
  }

  @Test
  fun `a closed half-written reply is kept as a draft and comes back, and an emptied one is dropped`() {
    val conversation = conversation("dan@example.com")
    val (opened, reply) = reply(conversation)
    reply.findViewById<EditText>(R.id.replyMessage).setText("Thanks, I")
    reply.onBackPressedDispatcher.onBackPressed()
    BeaconUi.await { reply.takeIf { it.isFinishing } }
    // Backing out with text left gives result code 100, after which the thread shows the draft
    // reply button.
    assertEquals(100, shadowOf(reply).resultCode)
    shadowOf(conversation).receiveResult(opened.intent, 100, null)
    assertEquals(View.VISIBLE, conversation.findViewById<View>(R.id.conversationOpenDraftReplyButton).visibility)

    // Reopening from the draft button must restore the unfinished text.
    val (again, draft) = reply(conversation, R.id.conversationOpenDraftReplyButton)
    assertEquals("Thanks, I", draft.findViewById<EditText>(R.id.replyMessage).text.toString())
    draft.findViewById<EditText>(R.id.replyMessage).setText("")
    draft.onBackPressedDispatcher.onBackPressed()
    BeaconUi.await { draft.takeIf { it.isFinishing } }
    // Backing out with the field emptied gives result code 101, after which the thread shows the
    // normal reply button again.
    assertEquals(101, shadowOf(draft).resultCode)
    shadowOf(conversation).receiveResult(again.intent, 101, null)
    assertEquals(View.VISIBLE, conversation.findViewById<View>(R.id.conversationOpenReplyButton).visibility)
  }
}
