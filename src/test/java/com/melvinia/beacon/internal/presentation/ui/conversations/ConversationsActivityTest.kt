/*
 * Drives the previous-conversations list screen. Each test seeds conversations by calling
 * standIn.handle with an authorization header for one email, then opens ConversationsActivity
 * through BeaconUi.open and startForResult, and waits on rendered text. The cases are: an
 * identified user opens a conversation and, on returning, the list is fetched again; a visitor who
 * enters their email in the prompt sees their list; and twelve conversations arrive in two pages
 * as the list scrolls.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.EditText
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.beaconapi.BeaconApiStandIn.Request

/** The previous messages screen against the Beacon API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConversationsActivityTest {

  private val standIn = BeaconUi.standIn

  /**
   * Counts list fetches only: per-conversation calls continue past the id, so their paths do not
   * end in /conversations.
   */
  private fun lists() = synchronized(standIn) { standIn.received.count { it.method == "GET" && it.path.endsWith("/conversations") } }

  @Test
  fun `an identified user's conversations are listed, one opens in the thread screen, and coming back reloads`() {
    BeaconUi.start("standin-beacon", standIn.url)
    val auth = mapOf("authorization" to "Beacon Email=lou@example.com,DeviceId=d")
    // The Resource-ID header of the create reply is the new conversation's id, which is compared
    // later with the intent extra.
    val id = standIn.handle(
      Request("POST", "/v1/standin-beacon/conversations", headers = auth, body = """{"text":"Where is it?","subject":"Parcel"}""".toByteArray())
    ).headers.single { it.first == "Resource-ID" }.second
    Beacon.identify("lou@example.com")

    val screen = Robolectric.buildActivity(ConversationsActivity::class.java, BeaconUi.open { ConversationsActivity.startForResult(it) })
      .setup().get()
    BeaconUi.awaitText(screen, "Parcel")
    val rows = screen.findViewById<BeaconDataView>(R.id.conversationsDataView).recyclerView
    // Row 0 is the only conversation this user has, so tapping its itemRoot opens it.
    rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemRoot).performClick()

    // Drains started activities until one has request code 100. The sequence ends at the first
    // null, so first throws when no such start was recorded.
    val opened = generateSequence { shadowOf(screen).nextStartedActivityForResult }.first { it.requestCode == 100 }
    assertEquals(ConversationActivity::class.java.name, opened.intent.component!!.className)
    // The conversation id travels to the thread screen in the EXTRA_MESSAGE extra.
    assertEquals(id, opened.intent.getStringExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE"))
    val thread = Robolectric.buildActivity(ConversationActivity::class.java, opened.intent).setup().get()
    BeaconUi.awaitText(thread, "Where is it?")
    thread.findViewById<View>(R.id.conversationCloseImage).performClick()
    // Tapping the close image is expected to finish the thread with RESULT_OK.
    assertEquals(Activity.RESULT_OK, shadowOf(thread).resultCode)
    // The count is taken before the result is delivered, so a larger count afterwards shows that
    // the returned result caused the fetch.
    val lists = lists()
    shadowOf(screen).receiveResult(opened.intent, shadowOf(thread).resultCode, null)
    BeaconUi.await { lists().takeIf { it > lists } }
  }

  @Test
  fun `a visitor who confirms a valid email is shown the list of their conversations`() {
    BeaconUi.start("standin-beacon", standIn.url)
    val auth = mapOf("authorization" to "Beacon Email=vic@example.com,DeviceId=d")
    standIn.handle(Request("POST", "/v1/standin-beacon/conversations", headers = auth, body = """{"text":"Hi","subject":"Lost card"}""".toByteArray()))
    val screen = Robolectric.buildActivity(ConversationsActivity::class.java, BeaconUi.open { ConversationsActivity.startForResult(it) })
      .setup().get()
    // No identify call was made, so the email prompt is expected; the test waits until it is shown
    // before typing.
    BeaconUi.await { screen.findViewById<EditText>(R.id.emailPromptEditText).takeIf { it.isShown } }.setText("vic@example.com")
    screen.findViewById<View>(R.id.saveEmailButton).performClick()

    BeaconUi.awaitText(screen, "Lost card")
    val row = screen.findViewById<BeaconDataView>(R.id.conversationsDataView).recyclerView.getChildAt(0)
    // Checks the row is actually drawn with a positive height inside the window, not merely
    // attached.
    assertTrue(Rect().let { row.getGlobalVisibleRect(it) && it.height() > 0 })
  }

  @Test
  fun `scrolling to the end of the first page brings the second`() {
    BeaconUi.start("standin-beacon", standIn.url)
    val auth = mapOf("authorization" to "Beacon Email=pam@example.com,DeviceId=d")
    // Creates "Order 0" to "Order 11". The test expects "Order 11" on the first screen and "Order
    // 0" only after the second page.
    repeat(12) {
      standIn.handle(Request("POST", "/v1/standin-beacon/conversations", headers = auth, body = """{"text":"Hi","subject":"Order $it"}""".toByteArray()))
    }
    Beacon.identify("pam@example.com")
    val screen = Robolectric.buildActivity(ConversationsActivity::class.java, BeaconUi.open { ConversationsActivity.startForResult(it) })
      .setup().get()
    BeaconUi.awaitText(screen, "Order 11")
    val rows = screen.findViewById<BeaconDataView>(R.id.conversationsDataView).recyclerView
    // A scroll far larger than the list reaches the end whatever the row heights. The first scroll
    // brings page two and twelve rows; the second brings the last rows into view so "Order 0" is
    // bound.
    rows.scrollBy(0, 100_000)
    BeaconUi.await { rows.adapter!!.itemCount.takeIf { it == 12 } }
    rows.scrollBy(0, 100_000)
    BeaconUi.awaitText(screen, "Order 0")
  }
}
