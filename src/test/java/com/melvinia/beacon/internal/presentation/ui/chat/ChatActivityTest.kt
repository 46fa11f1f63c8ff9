package com.melvinia.beacon.internal.presentation.ui.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.EditText
import app.chat.events.ChatEvent
import app.chat.events.ChatEventUi
import app.chat.events.ChatMediaUi
import app.chat.ui.ChatAdapter
import app.http.ApiAddress
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.common.FullScreenImageActivity
import com.melvinia.beacon.internal.presentation.ui.navigate.CustomNavigateActivity
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.BeaconUi
import com.melvinia.beacon.ui.R
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.chatapi.chatBackEnd
import standin.pusher.PusherStandIn

/**
 * The chat screen opened from Beacon's chat selector, against the chat API and Pusher stand-ins
 * (with the Beacon API stand-in behind the same address) and their agent side.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ChatActivityTest {

  private val beaconApi = BeaconUi.standIn
  private val pusher = PusherStandIn().start()

  /** One address for the chat API, the Beacon API behind it and Pusher. */
  private val standIn = chatBackEnd(beaconApi, pusher).start()

  private val agent = mapOf("id" to 7, "name" to "Ann Agent", "displayName" to "Ann Agent", "initials" to "AA")

  @After
  fun stop() {
    standIn.stop()
    pusher.stop()
  }

  private fun open(): ChatActivity {
    // CustomNavigateActivity is only the route. The test checks that it starts ChatActivity, then
    // builds that screen by hand from the captured intent.
    val navigate = Robolectric.buildActivity(CustomNavigateActivity::class.java, BeaconUi.open { BeaconActivity.open(it, BeaconScreens.CHAT) }).setup().get()
    val intent = BeaconUi.await { shadowOf(navigate).nextStartedActivity }
    assertEquals(ChatActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
  }

  /**
   * Waits [tries] times BeaconUi's time: for the first steps of a test, which warm up the SDK, and
   * for the realtime channels, which a failed first try only gets at the SDK's next check.
   */
  private fun <T> awaitLong(tries: Int = 4, what: () -> T?): T {
    // runCatching swallows each failed wait's AssertionError, and a success returns from awaitLong
    // at once. Only the last wait may throw, so four tries give up to four waits.
    repeat(tries - 1) { runCatching { return BeaconUi.await(what) } }
    return BeaconUi.await(what)
  }

  private fun startAndOpen(beaconId: String = "standin-beacon"): ChatActivity {
    BeaconUi.start(beaconId, standIn.url)
    // The agent is registered online for this beacon before the screen opens.
    standIn.agentOnline(beaconId, agent)
    // Once the new chat is set up, the help bot's greeting alone.
    return open().apply { awaitLong<ChatEvent> { adapter.currentList.filter { !it.isTypingMessage }.singleOrNull() } }
  }

  private fun ChatActivity.send(text: String) {
    findViewById<EditText>(R.id.chatComposeMessageInput).setText(text)
    findViewById<View>(R.id.composeSend).performClick()
  }

  /**
   * Reads the list the adapter currently shows, which every wait below searches.
   */
  private val ChatActivity.adapter get() = binding.chatHistoryRecycler.adapter as ChatAdapter

  /**
   * The cast is unchecked, so a T that does not match the found event fails only where the caller
   * uses the result.
   */
  private fun <T> ChatActivity.awaitEvent(what: (ChatEvent) -> Boolean): T =
    @Suppress("UNCHECKED_CAST") (BeaconUi.await { adapter.currentList.find(what) } as T)

  private fun ChatActivity.awaitMessage(body: String, status: ChatEventStatus): ChatEventUi =
    awaitEvent { it is ChatEventUi && it.body == body && it.status == status }

  /** Binds the list's item for [event] as the list would and returns its view. */
  private fun ChatActivity.itemView(event: ChatEvent): View {
    // indexOf compares by equality, so an event missing from the list would give -1.
    val position = adapter.currentList.indexOf(event)
    // The holder is created and bound outside the RecyclerView's layout, so the item's view can be
    // reached even if it is not on screen.
    val holder = adapter.onCreateViewHolder(binding.chatHistoryRecycler, adapter.getItemViewType(position))
    adapter.onBindViewHolder(holder, position)
    return holder.itemView
  }

  /** The chat the stand-in holds, once Pusher's channels of it are subscribed (the SDK then holds it as created). */
  private fun awaitChat(): String = awaitLong(tries = 8) {
    standIn.chatIds().singleOrNull()?.takeIf { pusher.subscribers("private-chat-$it") > 0 && pusher.subscribers("presence-chat-$it") > 0 }
  }

  private fun ChatActivity.endChatDialog(): View {
    // Back opens the end-chat bottom sheet; await waits until the sheet's view exists.
    onBackPressedDispatcher.onBackPressed()
    return BeaconUi.await { (supportFragmentManager.findFragmentByTag("EndChatBottomDialogFragment") as? EndChatDialogFragment)?.view }
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun `the whole header is drawn in the beacon's colour`() {
    val header = startAndOpen().binding.toolbarHeader
    // NATIVE graphics make drawing real, so the header is drawn into a bitmap and the middle of
    // its top row is compared with the beacon's colour.
    val drawn = Bitmap.createBitmap(header.width, header.height, Bitmap.Config.ARGB_8888).also { header.draw(Canvas(it)) }
    assertEquals(Color.parseColor("#31aadb"), drawn.getPixel(header.width / 2, 0))
  }

  @Test
  fun `a chat with an agent - messages both ways in order, an attachment sent, an image opened full screen`() {
    val chat = startAndOpen()
    chat.send("Where is my order?")
    // The first message opens the chat as its SUBJECT; later ones show as SENT.
    chat.awaitMessage("Where is my order?", ChatEventStatus.SUBJECT)
    val chatId = awaitChat()
    chat.send("Order 42")
    chat.awaitMessage("Order 42", ChatEventStatus.SENT)
    assertEquals(listOf("Where is my order?", "Order 42"), standIn.events(chatId).map { it["rawBody"] })

    standIn.agentJoins(chatId, agent)
    BeaconUi.await { chat.binding.assignedAgentName.text.toString().takeIf { it == "Ann Agent" } }
    standIn.agentTyping(chatId, true)
    chat.awaitEvent<ChatEvent> { it.isTypingMessage }
    standIn.agentPosts(chatId, "Hello, I'm looking")
    chat.awaitMessage("Hello, I'm looking", ChatEventStatus.RECEIVED)
    standIn.agentPosts(chatId, "It ships today")
    chat.awaitMessage("It ships today", ChatEventStatus.RECEIVED)
    val list = chat.adapter.currentList
    // After "Order 42" the list must hold a line item, then the agent's two messages. Non-message
    // entries are compared by their type.
    assertEquals(
      listOf(ChatEventType.lineItem, "Hello, I'm looking", "It ships today"),
      list.drop(list.indexOfFirst { it is ChatEventUi && it.body == "Order 42" } + 1).map { if (it.type == ChatEventType.message) (it as ChatEventUi).body else it.type }
    )

    chat.findViewById<View>(R.id.chatAttachmentIcon).performClick()
    // The attach button starts a picker for a result. The test answers it with a file Uri of a
    // freshly written 2x2 PNG.
    val picker = BeaconUi.await { shadowOf(chat).nextStartedActivityForResult }
    val photo = File(Files.createTempDirectory("picked").toFile(), "photo.png")
    photo.outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    val image = chat.awaitEvent<ChatMediaUi> { it is ChatMediaUi && it.name == "photo.png" && it.status == ChatEventStatus.SENT }
    val sent = standIn.events(chatId).last()["attachments"] as List<*>
    assertEquals("photo.png", (sent.single() as Map<*, *>)["name"])

    chat.itemView(image).findViewById<View>(R.id.chatItemImageCustomer).performClick()
    // Tapping the customer image opens FullScreenImageActivity with the image's URL under
    // "URL_KEY".
    val full = shadowOf(chat).nextStartedActivity
    assertEquals(FullScreenImageActivity::class.java.name, full.component!!.className)
    assertEquals(image.url, full.getStringExtra("URL_KEY"))
  }

  @Test
  fun `minimise keeps the chat for the next open, end offers the rating, whose feedback reaches the chat API and is thanked`() {
    val chat = startAndOpen()
    chat.send("Where is my order?")
    val chatId = awaitChat()
    standIn.agentJoins(chatId, agent)
    BeaconUi.await { chat.binding.assignedAgentName.text.toString().takeIf { it == "Ann Agent" } }

    chat.endChatDialog().findViewById<View>(R.id.hideChat).performClick()
    assertTrue(chat.isFinishing)
    assertFalse(standIn.isEnded(chatId))

    val again = open()
    // The reopened screen shows the same chat's subject, so the minimised chat was kept.
    again.awaitMessage("Where is my order?", ChatEventStatus.SUBJECT)
    again.endChatDialog().findViewById<View>(R.id.endChat).performClick()
    BeaconUi.await { standIn.isEnded(chatId).takeIf { it } }
    BeaconUi.await { again.binding.positiveRating.takeIf { it.isShown } }.performClick()
    again.binding.ratingFeedbackEditMode.setText("Quick and kind")
    again.binding.btnDone.performClick()
    val rating = BeaconUi.await { standIn.rating(chatId) }
    // The positive thumb reaches the chat API as code 1, together with the typed comments.
    assertEquals(1, (rating["code"] as Number).toInt())
    assertEquals("Quick and kind", rating["comments"])

    // The thanks show over the rating; a tap on their button, where SUBMIT lies under it, closes the rating as Skip does.
    val thanks = again.binding.ratingConfirmationView
    val texts = listOf(R.string.hs_beacon_chat_rating_thanks_title, R.string.hs_beacon_chat_rating_thanks_message, R.string.hs_beacon_chat_rating_thanks_button)
    assertEquals(texts.map(again::getString), BeaconUi.texts(thanks.root))
    val submit = Rect().apply { again.binding.btnDone.getGlobalVisibleRect(this) }
    // intersect narrows the rectangle to where the thanks button overlaps SUBMIT, so the tap lands
    // where both lie.
    val at = BeaconUi.await { Rect().takeIf { thanks.button.getGlobalVisibleRect(it) && it.intersect(submit) } }
    BeaconUi.tap(again, at)
    BeaconUi.await { again.isFinishing.takeIf { it } }
  }

  @Test
  fun `an email the beacon requires - empty and bad ones are refused, a good one starts the chat, and ending it shows the ended view`() {
    // This beacon id is the one the test expects to require an email before the chat starts.
    val chat = startAndOpen("chat-email-beacon")
    chat.send("Where is my order?")
    val notValid = "Please use a valid email address"
    // Only the bits that 0xff0 masks from the input type are compared, so other flags on the field
    // do not affect the wait.
    BeaconUi.await { chat.findViewById<EditText>(R.id.chatComposeMessageInput).takeIf { (it.inputType and 0xff0) == 0x20 } }
    chat.send("")
    chat.send("ann@")
    BeaconUi.await { chat.adapter.currentList.count { it is ChatEventUi && it.body == notValid }.takeIf { it == 2 } }
    assertTrue(standIn.chatIds().isEmpty())

    chat.send("ann@example.com")
    val chatId = awaitChat()
    assertEquals("ann@example.com", Beacon.email())
    // The message sent before the email becomes the chat's first event once a valid email is
    // given.
    assertEquals("Where is my order?", standIn.events(chatId).first()["rawBody"])

    chat.endChatDialog().findViewById<View>(R.id.endChat).performClick()
    BeaconUi.await { chat.binding.chatEndedView.takeIf { it.isShown } }
    BeaconUi.await { standIn.isEnded(chatId).takeIf { it } }
  }

  @Test
  fun `a message that fails to go out shows as failed and goes out when tapped`() {
    val chat = startAndOpen()
    chat.send("Where is my order?")
    val chatId = awaitChat()
    // While the address points here, the next send is expected to fail and show as FAILED. The
    // address is restored before the retry.
    ApiAddress.set("http://127.0.0.1:1/")
    chat.send("Order 42")
    val failed = chat.awaitMessage("Order 42", ChatEventStatus.FAILED)
    ApiAddress.set(standIn.url)

    // Tapping the failed item's view sends the message again.
    chat.itemView(failed).performClick()
    chat.awaitMessage("Order 42", ChatEventStatus.SENT)
    assertEquals("Order 42", standIn.events(chatId).last()["rawBody"])
  }

  @Test
  fun `at twenty media in the chat, attaching is refused with a notice`() {
    val chat = startAndOpen()
    chat.send("Where is my order?")
    val chatId = awaitChat()
    standIn.agentJoins(chatId, agent)
    // Each of the 20 agent attachments is awaited before the next is posted, so all of them are in
    // the list before attaching is tried.
    repeat(20) { n ->
      standIn.agentPosts(chatId, "", mapOf("name" to "page$n.txt", "mime" to "text/plain", "text" to "page $n"))
      chat.awaitEvent<ChatMediaUi> { it is ChatMediaUi && it.name == "page$n.txt" }
    }

    chat.findViewById<View>(R.id.chatAttachmentIcon).performClick()
    BeaconUi.awaitText(chat, chat.getString(R.string.hs_beacon_chat_max_attachments_reached))
    // Drains every activity started for a result, and none may be the document picker.
    assertTrue(generateSequence { shadowOf(chat).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_OPEN_DOCUMENT })
  }
}
