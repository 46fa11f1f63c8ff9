/*
 * Runs the chat's use cases end to end. Each test starts a local Pusher server and a chat back end
 * whose token check can be made to refuse, and points the SDK at the back end's URL. Components
 * come from the SDK's own Koin application through the get helper, so the tests use the same
 * wiring the SDK builds. tearDown stops the synchronizer and both servers and sets the API address
 * to null. Asynchronous effects are awaited by polling with the main looper drained between
 * checks.
 */
package app.chat

import android.net.Uri
import android.os.Looper
import app.beacon.attachments.AttachmentUploader
import app.chat.events.ChatEvent
import app.chat.events.ChatMediaUi
import app.chat.events.mapEvents
import app.chat.session.ChatStateHolder
import app.chat.session.ChatStateHolder.ChatPhase
import app.chat.session.ChatStateHolder.EndReason
import app.config.ConfigLoader
import app.di.KoinModules
import app.http.ApiAddress
import attachment.AttachmentDownloader
import chat.ChatDatastore
import chat.ChatEventMapper
import chat.ChatEventRepository
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.realtime.pusher.PusherAuthorizer
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.inject.modules.chat.PUSHER_AUTHORIZER
import com.melvinia.beacon.ui.BeaconUi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.chatapi.chatBackEnd
import standin.pusher.PusherStandIn
import sync.AgentTypingUseCase

/**
 * The chat's jobs through the SDK's own chat modules as the SDK starts them, against the chat API,
 * Beacon API and Pusher stand-ins on one address: start, send, the agent's side over Pusher, the end.
 */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {

  private val pusher = PusherStandIn().start()
  private var tokensRefused = false
  /**
   * A token is accepted only while tokensRefused is false and the token has a known owner. The
   * flag is read on every check, so a test can flip it after setup.
   */
  private val backEnd = chatBackEnd(BeaconUi.standIn, pusher) { !tokensRefused && BeaconUi.standIn.chatTokenOwner(it) != null }.start()
  /**
   * The agent as the back end serves it: a numeric id, a display name and initials.
   */
  private val agent = mapOf<String, Any?>("id" to 5L, "displayName" to "Ann", "initials" to "AN")

  /**
   * Looks components up in the SDK's running Koin application, by qualifier name when one is
   * given. It throws if the SDK hasn't started Koin.
   */
  private inline fun <reified T : Any> get(name: String? = null): T =
    KoinModules.koinApplication!!.koin.get(name?.let { named(it) })

  /**
   * These are getters rather than fields, so each read asks Koin again after the SDK has started
   * in setUp.
   */
  private val datastore get() = get<ChatDatastore>()
  private val db get() = get<ChatDatabase>()

  @Before
  fun setUp() {
    backEnd.agentOnline(BEACON, agent)
    BeaconUi.start(BEACON, backEnd.url)
    io { get<ConfigLoader>().fetchConfig() } // as opening Beacon does
  }

  @After
  fun tearDown() {
    get<ChatEventSynchronizerService>().stop()
    backEnd.stop()
    pusher.stop()
    ApiAddress.set(null)
  }

  /** As the chat screen does: the first message as the subject, then the chat. */
  private fun startChat(): String = io {
    get<ChatMessageSender>().sendMessage("My order is late", ChatEventStatus.SUBJECT)
    get<StartChatUseCase>().startChat(hasEnteredEmail = false)
    datastore.chatId
  }

  private fun connect(chatId: String) {
    get<ChatEventSynchronizerService>().start()
    // Both the private channel and the presence channels must be up before agent events are sent,
    // or those events could be published before anyone is listening.
    waitFor("both channels") { pusher.subscribers("private-chat-$chatId") == 1 && get<PusherService>().isPresenceChannelsReady() }
  }

  private fun waitFor(what: String, seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
      if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
      // Each round drains the Robolectric main looper, so main-thread work posted by the SDK runs
      // before the condition is checked again.
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(25)
    }
  }

  /** The use cases run off the main thread, as on the chat screen's scope. */
  private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

  /**
   * Reads an event with its author straight from the database, giving null when the event isn't
   * stored.
   */
  private fun stored(eventId: String) = io { db.chatEventDao().getEventWithAuthor(eventId) }

  @Test
  fun `a chat starts and is stored, the customer writes, the agent joins, types, writes and ends it over Pusher`() {
    val chatId = startChat()
    val chat = io { db.chatEnvelopeDao().loadChatDB(chatId) }!!
    // The stored chat carries its presence channel name, built from the chat id.
    assertEquals("presence-chat-$chatId", chat.pusherPresence)
    assertEquals(ChatPhase.AWAITING_AGENT, datastore.phase)
    assertEquals("My order is late", backEnd.events(chatId).single()["rawBody"])
    assertEquals("My order is late", io { get<ChatEventRepository>().findSubjectEvent() }?.body)

    io { get<ChatMessageSender>().sendMessage("Order 42") }
    val sent = backEnd.events(chatId).last()
    assertEquals("Order 42", sent["rawBody"])
    // The local copy is marked SENT once the back end has the message.
    assertEquals(ChatEventStatus.SENT, stored(sent["id"] as String)?.event?.status)

    connect(chatId)
    // The agent joins only after connect, so the join arrives over Pusher and moves the phase to
    // STARTED.
    backEnd.agentJoins(chatId, agent)
    waitFor("the agent to join") { datastore.phase == ChatPhase.STARTED }
    val typing = AgentTypingUseCase.AGENT_IS_TYPING_EVENT_ID
    backEnd.agentTyping(chatId, true)
    waitFor("the agent typing") { stored(typing) != null }
    backEnd.agentTyping(chatId, false)
    waitFor("the typing to stop") { stored(typing) == null }
    val reply = backEnd.agentPosts(chatId, "Sorry, it ships today")
    // The reply's id comes back from the back end and is awaited in the local store, then checked
    // for its author and RECEIVED status.
    waitFor("the agent's message") { stored(reply) != null }
    assertEquals("Ann", stored(reply)?.author?.displayName)
    assertEquals(ChatEventStatus.RECEIVED, stored(reply)?.event?.status)

    io { get<TypingIndicatorSender>().sendTypingIndicator(true) }
    // The customer's typing is checked as a client event on the presence channel, not through the
    // back end.
    waitFor("the customer's typing") { pusher.clientEvents("presence-chat-$chatId").any { it.first == "client-user-typing" } }

    backEnd.agentEnds(chatId)
    // The phase is written before the reason: the reason is what shows the end is complete.
    waitFor("the chat to end") { datastore.endReason == EndReason.AGENT_END_CHAT }
    assertEquals(ChatPhase.FINISHED, datastore.phase)
  }

  @Test
  fun `the customer's file reaches the chat API and the sent copy takes the local event's place`() {
    val chatId = startChat()
    // A real temp file, so the uploader can read its name and contents through a file Uri.
    val file = File.createTempFile("order", ".txt").apply { writeText("order 42"); deleteOnExit() }
    val attachment = io { get<AttachmentUploader>().prepareAttachment(Uri.fromFile(file)) }
    io { get<AttachmentSender>().sendAttachment(attachment.toUri(), attachment.documentFileCompat) }
    val sent = backEnd.events(chatId).last()
    // The back end's last event must carry exactly one attachment, named after the file.
    assertEquals(file.name, (sent["attachments"] as List<*>).map { (it as Map<*, *>)["name"] }.single())
    val local = stored(sent["id"] as String)!!
    assertEquals(ChatEventStatus.SENT, local.event.status)
    // The sent local event still points at the prepared attachment's Uri.
    assertEquals(attachment.toUri(), local.attachments.single().localUri)
  }

  @Test
  fun `the customer ends the chat before an agent joins`() {
    val chatId = startChat()
    // The chat ends before any agent joins, so the reason is the unassigned variant and the back
    // end marks the chat ended.
    io { get<ChatEnder>().endChat() }
    assertEquals(ChatPhase.FINISHED, datastore.phase)
    assertEquals(EndReason.USER_END_CHAT_UNASSIGNED, datastore.endReason)
    assertTrue(backEnd.isEnded(chatId))
  }

  @Test
  fun `a chat API that refuses the token on start asks for an email`() {
    // The flag is set before startChat, so the back end refuses the token from the first request.
    tokensRefused = true
    io {
      // The start is expected to throw. The error then goes to the handler, whose fallback
      // rethrows, so an error the handler doesn't resolve fails the test.
      val error = runCatching { get<StartChatUseCase>().startChat(hasEnteredEmail = false) }.exceptionOrNull()!!
      get<ChatErrorHandler>().handleChatCreationError(error) { throw it }
    }
    assertEquals(ChatPhase.MISSING_EMAIL, datastore.phase)
  }

  @Test
  fun `a chat the server ended or no longer has ends when the chat is opened again`() {
    val chatId = startChat()
    backEnd.agentEnds(chatId)
    val ended = InitChat.ChatInitState.Finished(EndReason.STALE_USER_ACTIVITY)
    assertEquals(ended, io { get<InitChat>().init(fromCache = false) })
    assertEquals(ChatPhase.IDLE, datastore.phase)

    // An id the back end doesn't know, with the phase set to awaiting an agent, stands for a chat
    // the server no longer has.
    datastore.chatId = "gone"
    get<ChatStateHolder>().awaitingAgent()
    assertEquals(ended, io { get<InitChat>().init(fromCache = false) })
    assertEquals(EndReason.AGENT_END_CHAT, datastore.endReason)
  }

  @Test
  fun `channels refused on subscribing are subscribed again once their auth works`() {
    val chatId = startChat()
    val token = datastore.chatToken
    // An unknown token makes the channel auth fail on the first subscribe.
    datastore.chatToken = "expired"
    get<ChatEventSynchronizerService>().start()
    waitFor("the auth error") { get<PusherAuthorizer>(PUSHER_AUTHORIZER).hasAuthErrorOccurred() }
    // The valid token is restored only after the auth error is seen, so the resubscribe must come
    // from the SDK itself.
    datastore.chatToken = token
    // The message count checker asks for the refresh on its next round.
    waitFor("both channels", seconds = 40) {
      pusher.subscribers("private-chat-$chatId") == 1 && get<PusherService>().isPresenceChannelsReady()
    }
  }

  @Test
  fun `the twentieth attachment in the chat reaches the media limit`() {
    val chatId = startChat()
    // The agent joins and posts 19 attachments before the customer connects, so all of them arrive
    // as missed events.
    backEnd.agentJoins(chatId, agent)
    repeat(19) { backEnd.agentPosts(chatId, "", mapOf("name" to "page$it.txt", "text" to "page $it")) }
    var shown = emptyList<ChatEvent>()
    // Every change to the stored events is mapped to UI events and kept in shown, as a screen
    // observer would.
    get<ChatEventRepository>().observeChatEvents().observeForever { shown = it.mapEvents(get<ChatEventMapper>()) }
    // The events the customer missed come with the message count check, then over Pusher.
    connect(chatId)
    waitFor("the missed attachments") { shown.count { it is app.chat.events.ChatMediaUi } == 19 }
    assertEquals(ChatLimitPolicy.ChatLimitStatus.UnderLimit, get<ChatLimitPolicy>().evaluateChatLimit(shown))
    backEnd.agentPosts(chatId, "", mapOf("name" to "page19.txt", "text" to "page 19"))
    waitFor("the twentieth attachment") { shown.count { it is app.chat.events.ChatMediaUi } == 20 }
    assertEquals(ChatLimitPolicy.ChatLimitStatus.LimitReached, get<ChatLimitPolicy>().evaluateChatLimit(shown))
  }

  @Test
  fun `the help bot keeps typing while a second job turns it on, and stops when it is turned off`() {
    val helpBot = get<HelpBotTypingEventHandler>()
    fun typing() = io { db.chatEventDao().loadAllChatEvents() }.count { it.type == ChatEventType.isTypingMessage }
    // As the chat screen does when the first message starts the chat while the chat's init runs.
    io { helpBot.updateHelpBotTyping(true) }
    // The second on-signal must not add a second typing event.
    io { helpBot.updateHelpBotTyping(true) }
    assertEquals(1, typing())
    io { helpBot.updateHelpBotTyping(false) }
    // One off-signal removes the event even after two on-signals, so the on-signals aren't
    // counted.
    assertEquals(0, typing())
  }

  @Test
  fun `an agent's file that cannot be fetched is marked failed, not left downloading`() {
    val chatId = startChat()
    backEnd.agentJoins(chatId, agent)
    val eventId = backEnd.agentPosts(chatId, "", mapOf("name" to "order.txt", "text" to "order 42"))
    io { get<ChatEventRepository>().receiveChatEvent(eventId) } // as its push does
    val file = listOf(stored(eventId)!!).mapEvents(get()).single() as ChatMediaUi
    backEnd.stop() // the connection is lost as the customer opens the file
    // With the back end stopped, the download returns Failure rather than throwing.
    assertEquals(AttachmentDownloader.DownloadResult.Failure, io { get<AttachmentDownloader>().download(file) })
    // The stored attachment status is updated to Failed, so the row isn't left downloading.
    assertEquals(ChatAttachmentStatus.Failed, stored(eventId)!!.attachments.single().status)
  }

  private companion object {
    const val BEACON = "standin-beacon"
  }
}
