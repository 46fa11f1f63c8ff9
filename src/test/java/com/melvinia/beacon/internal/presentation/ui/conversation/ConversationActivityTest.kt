/*
 * Drives the conversation thread screen under Robolectric against the standIn server.
 * conversation() seeds the data by calling standIn.handle directly: two uploads, a question that
 * attaches them, and eleven agent replies. It uses the same email the test passes to
 * Beacon.identify. The test then posts a notification for that conversation and opens
 * ConversationActivity, which talks to standIn.url after BeaconUi.start. It checks the title, the
 * cleared notification, the read mark, paging, link spans, attachments copied into the cache, and
 * the thread rows kept across recreation. received() reads what the SDK sent, and find() walks the
 * view tree by exact text.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.app.NotificationManager
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.common.widget.BeaconDataView
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.beaconapi.BeaconApiStandIn.Request
import java.io.File
import kotlin.math.absoluteValue

/** A conversation's thread screen against the Beacon API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConversationActivityTest {

  private val standIn = BeaconUi.standIn
  /**
   * Authorization header for every customer-side seeding request; its email matches the one
   * identified in the test.
   */
  private val auth = mapOf("authorization" to "Beacon Email=tia@example.com,DeviceId=d")

  /**
   * Returns the Resource-ID header of standIn's reply, matching the name case-insensitively;
   * single throws when there is no such header or more than one, so a failed create stops the test
   * here.
   */
  private fun id(request: Request) = standIn.handle(request).headers.single { it.first.equals("Resource-ID", true) }.second

  /** The customer's question (a link and a plain address) with manual.v2.txt and CV.txt attached, then eleven agent replies: two pages of threads. */
  private fun conversation(): String {
    // Each name becomes a multipart form with one "file" part holding "Read me". The content-type
    // header carries the form's boundary, which must match the bytes writeTo produces, so both
    // come from the same form object.
    val uploads = listOf("manual.v2.txt", "CV.txt").map { name ->
      val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("file", name, "Read me".toRequestBody("text/plain".toMediaType())).build()
      id(
        Request(
          "POST", "/v1/standin-beacon/attachments", headers = auth + ("content-type" to form.contentType().toString()),
          body = Buffer().also { form.writeTo(it) }.readByteArray()
        )
      )
    }
    // joinToString with "\",\"" inside the outer quotes turns two ids a and b into ["a","b"]. The
    // text mixes an HTML anchor with a bare address, and both are later expected as clickable
    // spans.
    val body = """{"text":"How do I start? See <a href='https://example.com/manual'>the manual</a> or https://example.com/start","subject":"Manual","attachmentIds":["${uploads.joinToString("\",\"")}"]}"""
    val id = id(Request("POST", "/v1/standin-beacon/conversations", headers = auth, body = body.toByteArray()))
    // The question plus eleven replies makes twelve threads, the count the test later waits for
    // and checks after recreation.
    repeat(11) {
      // Agent-side calls carry no authorization header and use the /agent path, which the /v1
      // prefix in received() filters out.
      standIn.handle(Request("POST", "/agent/v1/standin-beacon/conversations/$id/reply", body = """{"agentId":1,"text":"Reply $it"}""".toByteArray()))
    }
    return id
  }

  /** What the SDK sent about conversation [id] (the agents' side calls start with /agent). */
  private fun received(id: String, method: String, path: String) = synchronized(standIn) {
    // Reads received under standIn's monitor, as every read of it in these tests does. Only paths
    // under this conversation's id that end with the given suffix are kept.
    standIn.received.filter { it.method == method && it.path.startsWith("/v1/standin-beacon/conversations/$id/") && it.path.endsWith(path) }
  }

  /**
   * Depth-first search that returns the first TextView whose whole rendered text equals text, or
   * null. For the question this is the text with its HTML tags already stripped.
   */
  private fun find(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
  }

  @Test
  fun `a conversation shows its threads, marks them read, clears its notification, pages on, opens an attachment and keeps its threads when recreated`() {
    BeaconUi.start("standin-beacon", standIn.url)
    Beacon.identify("tia@example.com")
    val id = conversation()
    val context = RuntimeEnvironment.getApplication()
    val notifications = context.getSystemService(NotificationManager::class.java)
    // Uses the absolute hash of the conversation id as the notification id. The emptiness check
    // after opening only passes if the screen cancels this notification.
    notifications.notify(id.hashCode().absoluteValue, NotificationCompat.Builder(context, "replies").setSmallIcon(android.R.drawable.ic_dialog_email).build())

    val controller = Robolectric.buildActivity(ConversationActivity::class.java, ConversationActivity.createIntent(context, id)).setup()
    val screen = controller.get()

    // Awaiting the last reply posted shows that the first page of threads has loaded.
    BeaconUi.awaitText(screen, "Reply 10")
    assertEquals("Manual", screen.findViewById<TextView>(R.id.conversationTitle).text.toString())
    assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    // The read mark is a GET ending in /read; it is awaited, while the /reply check right after
    // shows that opening the screen posted nothing.
    BeaconUi.await { received(id, "GET", "/read").takeIf { it.isNotEmpty() } }
    assertTrue(received(id, "POST", "/reply").isEmpty())

    val rows = screen.findViewById<BeaconDataView>(R.id.conversationDataView).recyclerView
    // Scrolling to the last row asks for the next page. The test waits for a /threads GET and
    // twelve rows, then scrolls again so the oldest row, the question, gets bound.
    rows.scrollToPosition(rows.adapter!!.itemCount - 1)
    BeaconUi.await { received(id, "GET", "/threads").takeIf { it.isNotEmpty() } }
    BeaconUi.await { rows.adapter!!.itemCount.takeIf { it >= 12 } }
    rows.scrollToPosition(rows.adapter!!.itemCount - 1)
    // The rendered question: the anchor tag is gone and only its text is left.
    val question = "How do I start? See the manual or https://example.com/start"
    BeaconUi.awaitText(screen, question)
    // Both the HTML link and the plain address are tappable.
    val links = (find(screen.window.decorView, question) as TextView).text as Spanned
    assertEquals(2, links.getSpans(0, links.length, ClickableSpan::class.java).size)
    find(screen.window.decorView, "manual.v2.txt")!!.performClick()

    // Awaits the activity the click starts. Its data is a content URI whose authority is the
    // package name plus the attachments provider suffix.
    val viewer = BeaconUi.await { shadowOf(screen).nextStartedActivityForResult }.intent
    assertEquals(Intent.ACTION_VIEW, viewer.action)
    assertEquals("${context.packageName}.hs.beacon.attachmentsProvider", viewer.data!!.authority)
    // The copy lives in cacheDir/beacon. single also asserts that exactly one file starts with
    // "manual.v2". It must keep the .txt extension and be the URI's last path segment.
    val saved = File(context.cacheDir, "beacon").listFiles()!!.single { it.name.startsWith("manual.v2") }
    assertTrue(saved.name.endsWith(".txt"))
    assertEquals(saved.name, viewer.data!!.lastPathSegment)
    assertEquals("Read me", saved.readText())
    // A name with a short base is saved too.
    find(screen.window.decorView, "CV.txt")!!.performClick()
    BeaconUi.await { shadowOf(screen).nextStartedActivityForResult }
    // Matching only on the "CV" prefix lets the saved name carry extra characters after the base.
    assertEquals("Read me", File(context.cacheDir, "beacon").listFiles()!!.single { it.name.startsWith("CV") }.readText())

    // recreate destroys and rebuilds the activity. The count is asserted at once, without
    // awaiting, so the twelve rows must be kept across recreation rather than fetched again.
    controller.recreate()
    assertEquals(12, controller.get().findViewById<BeaconDataView>(R.id.conversationDataView).recyclerView.adapter!!.itemCount)
  }
}
