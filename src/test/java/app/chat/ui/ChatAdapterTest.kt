/*
 * Exercises ChatAdapter against the SDK's layouts and resources, with Koin started for it and a
 * BeaconStrings loaded. The first test checks the row layout chosen for each event kind, the text
 * bound into the rows, and the resend tap on a failed message. The second binds one holder to a
 * failed event and then a sent event of the same kind, and the other way round. It checks that no
 * click listener or failed bubble carries over from the earlier bind.
 */
package app.chat.ui

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.attributes.PrefsBeaconDatastore
import app.beacon.attachments.BeaconStrings
import app.chat.events.AuthorUi
import app.chat.events.ChatEventUi
import app.chat.events.ChatMediaUi
import app.di.KoinModules
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatAdapterTest {

  private val context: Context = RuntimeEnvironment.getApplication()
  private val agent = AuthorUi(5, AuthorType.agent, "Ann", "AN", null)
  private val customer = AuthorUi(77, AuthorType.customer, "Cy", "CY", null)

  /**
   * The body is "body " plus the id, which is the text the row assertions look for.
   */
  private fun message(id: String, type: ChatEventType, author: AuthorUi, status: ChatEventStatus = ChatEventStatus.RECEIVED) =
    ChatEventUi(id, type, status, "body $id", "2026-12-15", false, false, false, author, false)

  /**
   * The file name is the id plus ".file", the name the attachment rows are checked for. The MIME
   * type decides between the image and the generic attachment layouts.
   */
  private fun media(id: String, author: AuthorUi, mime: String, status: ChatEventStatus = ChatEventStatus.SENT) = ChatMediaUi(
    id, "event-$id", status, author, "$id.file", "http://127.0.0.1/$id", 10, mime, null,
    localUri = null, isFromUnfurling = false
  )

  /**
   * Koin is started with no extra modules, then a BeaconStrings over the app's resources and a
   * test preference file is loaded as a single for the adapter's rows.
   */
  private fun startKoin() {
    KoinModules.start(context, emptyList())
    val prefs = context.getSharedPreferences("chat-adapter-test", Context.MODE_PRIVATE)
    KoinModules.koinApplication!!.koin.loadModules(listOf(module {
      single { BeaconStrings(context.resources, PrefsBeaconDatastore(prefs)) }
    }))
  }

  @Test
  fun `each event kind gets its row and a failed message is resent on tap`() {
    startKoin()
    val resent = mutableListOf<String>()
    val adapter = ChatAdapter(
      messageFailToDeliverCallback = { resent += it.id },
      onOpenAttachment = {},
      attachmentUploadFailsListener = {},
      onImageTap = { _, _ -> }
    )
    val failed = message("m2", ChatEventType.message, customer, ChatEventStatus.FAILED)
    adapter.submitEvents(listOf(
      message("m1", ChatEventType.message, agent),
      failed,
      message("l1", ChatEventType.lineItem, agent),
      message("t1", ChatEventType.isTypingMessage, agent),
      media("a1", customer, "image/png"),
      media("a2", agent, "application/pdf")
    ))

    // Layouts depend on author and kind. Customer and agent messages get different layouts, even
    // when the customer's is failed. A typing event reuses the agent message layout. A customer
    // image and an agent PDF each get their own attachment layout.
    assertEquals(
      listOf(
        R.layout.hs_beacon_chat_item_agent_message,
        R.layout.hs_beacon_chat_item_customer_message,
        R.layout.hs_beacon_chat_item_line,
        R.layout.hs_beacon_chat_item_agent_message,
        R.layout.hs_beacon_chat_item_customer_attachment_image,
        R.layout.hs_beacon_chat_item_agent_attachment_generic
      ),
      (0 until adapter.itemCount).map(adapter::getItemViewType)
    )

    val parent = FrameLayout(ContextThemeWrapper(context, R.style.hs_beacon_Theme_Beacon))
    // Position 4, the customer image, is neither created nor bound here; only its view type is
    // checked above.
    val rows = listOf(0, 1, 2, 3, 5).associateWith { position ->
      adapter.createViewHolder(parent, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
    }
    assertEquals("body l1", rows.getValue(2).itemView.findViewById<TextView>(R.id.chatItemLineItemText).text.toString())
    assertEquals("a2.file", rows.getValue(5).itemView.findViewById<TextView>(R.id.attachmentName).text.toString())
    // A typing event shows the dots in place of the text; a message shows its text.
    assertEquals(View.VISIBLE, rows.getValue(3).itemView.findViewById<View>(R.id.chatItemLoadingDots).visibility)
    assertEquals(View.GONE, rows.getValue(3).itemView.findViewById<View>(R.id.chatItemMessage).visibility)
    assertEquals("body m1", rows.getValue(0).itemView.findViewById<TextView>(R.id.chatItemMessage).text.toString())

    // A failed row shows the failed-status text and resends on a tap anywhere on the row, passing
    // the event whose id is recorded.
    val failedRow = rows.getValue(1).itemView
    val status = failedRow.findViewById<TextView>(R.id.chatItemStatusText)
    assertEquals(View.VISIBLE, status.visibility)
    assertEquals(context.getString(R.string.hs_beacon_chat_message_failed), status.text.toString())
    failedRow.performClick()
    assertEquals(listOf("m2"), resent)
  }

  @Test
  fun `a row recycled from a failed event to a sent one, or back, keeps no tap or bubble of the other`() {
    startKoin()
    val taps = mutableListOf<String>()
    val adapter = ChatAdapter(
      messageFailToDeliverCallback = { taps += "resend ${it.id}" },
      onOpenAttachment = { taps += "open ${it.id}" },
      attachmentUploadFailsListener = { taps += "failed ${it.id}" },
      onImageTap = { _, _ -> }
    )
    adapter.submitEvents(listOf(
      message("m1", ChatEventType.message, customer, ChatEventStatus.FAILED),
      message("m2", ChatEventType.message, customer, ChatEventStatus.SENT),
      media("i1", customer, "image/png", ChatEventStatus.FAILED),
      media("i2", customer, "image/png"),
      media("f1", customer, "application/pdf", ChatEventStatus.FAILED),
      media("f2", customer, "application/pdf")
    ))
    val parent = FrameLayout(ContextThemeWrapper(context, R.style.hs_beacon_Theme_Beacon))
    // As the list does on scrolling: one holder shows a failed row, then a sent row of its kind.
    val (text, image, file) = listOf(0, 2, 4).map { failed ->
      adapter.createViewHolder(parent, adapter.getItemViewType(failed)).also {
        // The sent event is bound second, so any listener or background left over from the failed
        // bind would still be attached for the clicks below.
        adapter.bindViewHolder(it, failed)
        adapter.bindViewHolder(it, failed + 1)
      }.itemView
    }
    // Tapping each holder after it shows a sent event must reach none of the three callbacks.
    text.performClick()
    image.performClick()
    file.performClick()
    assertEquals(emptyList<String>(), taps)
    // The image row's bubble background must be the normal customer bubble resource, not what the
    // failed bind set.
    val bubble = image.findViewById<View>(R.id.chatItemBubble).background
    assertEquals(R.drawable.hs_beacon_customer_chat_normal_bubble_bg, shadowOf(bubble).createdFromResId)

    // And back: a holder that showed a sent file, then a failed one, opens nothing from its name.
    val back = adapter.createViewHolder(parent, adapter.getItemViewType(5))
    adapter.bindViewHolder(back, 5)
    adapter.bindViewHolder(back, 4)
    // A tap on the file name must open nothing, and only the row's own tap reports the failed
    // upload, once.
    back.itemView.findViewById<View>(R.id.attachmentName).performClick()
    back.itemView.performClick()
    assertEquals(listOf("failed f1"), taps)
  }
}
