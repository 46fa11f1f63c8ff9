/*
 * Exercises the chat data layer on an in-memory Room database and on `SharedPrefsChatDatastore`.
 * The first test stores an envelope, users and events through `UserRepository`, `ChatRepository`
 * and `ChatEventRepository`, which share one `ChatEventMapper` and one datastore. It then drives
 * agent typing and a message-added handler whose reply comes from a reflective proxy of
 * `ChatApiClient`, and finally resets the database. The second test writes token, id, phase and
 * end reason, then rereads them through a new datastore instance to show they persist and that
 * `clear()` resets them.
 */
package chat

import android.content.Context
import androidx.room.Room
import app.chat.session.ChatStateHolder
import app.chat.session.ChatStateHolder.ChatPhase
import app.chat.session.ChatStateHolder.EndReason
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.ThumbnailUrl
import com.melvinia.beacon.internal.data.remote.chat.UnfurledMediaApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sync.MessageAddedHandler
import sync.AgentTypingUseCase

@RunWith(RobolectricTestRunner::class)
class ChatDataTest {

  private val context: Context = RuntimeEnvironment.getApplication()
  private val mapper = ChatEventMapper()
  private val customer = UserApi(77, AuthorType.customer, "Cy", "CY", null)
  private val agent = UserApi(5, AuthorType.agent, "Ann", "AN", null)
  /**
   * The one event the proxy returns from `getChatEvent`, whatever id is asked for.
   */
  private val agentReply = ChatEventApi("ev-2", ChatEventType.message, "on it", "2024-05-01T10:02:00.000Z", agent)

  /** The chat API as far as these jobs reach it: the agent's reply fetched by id. */
  private val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChatApiClient::class.java)) { _, method, _ ->
    if (method.name == "getChatEvent") agentReply else throw UnsupportedOperationException(method.name)
  } as ChatApiClient

  private lateinit var db: ChatDatabase
  private lateinit var datastore: SharedPrefsChatDatastore

  @Before
  fun setUp() {
    // `allowMainThreadQueries` lets the tests call DAO methods from `runBlocking` on the test
    // thread.
    db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    // Runs before any repository call, so the seeded rows exist when the tests read users.
    runBlocking { db.prePopulate() }
    datastore = SharedPrefsChatDatastore(context)
  }

  @After
  fun tearDown() = db.close()

  @Test
  fun `the envelope, its users and events round trip through the repositories and reset empties them`() = runBlocking {
    val users = UserRepository(db.userDao(), mapper)
    val chats = ChatRepository(api, datastore, db.chatEnvelopeDao(), users, mapper)
    val events = ChatEventRepository(api, datastore, db.chatEventDao(), db.attachmentDao(), db.unfurledMediaDao(), users, mapper)

    val stored = chats.storeChatEnvelope(
      ChatEnvelopeApi("chat-1", "2024-05-01T10:00:00.000Z", null, null, null, customer, listOf("private-chat-1", "presence-chat-1"))
    )
    // Storing the envelope also records its id as the datastore's chat id. The returned entity
    // exposes the two channel names from the envelope's list.
    assertEquals("chat-1", datastore.chatId)
    assertEquals("private-chat-1", stored.pusherPrivate)
    assertEquals("presence-chat-1", stored.pusherPresence)
    assertEquals("Cy", chats.getCustomer()?.displayName)
    // `assignAgent` stores the agent user so `getAgentUser` can read it back.
    chats.assignAgent(agent)
    assertEquals("Ann", chats.getAgentUser()?.displayName)

    val attachment = ChatAttachmentApi("att-1", "a.png", "https://files.test/a.png", 10, "image/png", ThumbnailUrl(large = "https://files.test/t.png"))
    val link = UnfurledMediaApi("https://site.test", "link", "Site", "A site", null, "text/html", null)
    // The attachment and unfurled link are stored with the event and come back through
    // `getEventWithAuthor`; the attachment keeps the large thumbnail url.
    events.storeEvent(ChatEventApi("ev-1", ChatEventType.message, "hello", "2024-05-01T10:01:00.000Z", agent, listOf(attachment), listOf(link)), ChatEventStatus.RECEIVED)
    events.storeEvent(ChatEventApi("ev-0", ChatEventType.message, "hi", "2024-05-01T10:00:30.000Z", customer), ChatEventStatus.SENT)

    val full = db.chatEventDao().getEventWithAuthor("ev-1")!!
    assertEquals("Ann", full.author?.displayName)
    // An event the server sends without an author loads, and shows as the system's.
    events.storeEvent(ChatEventApi("ev-9", ChatEventType.message, "note", "2024-05-01T09:00:00.000Z", null), ChatEventStatus.RECEIVED)
    val authorless = db.chatEventDao().getEventWithAuthor("ev-9")!!
    assertNull(authorless.author)
    // Lacking an author, the stored event maps to exactly one UI item whose author is the system
    // user.
    assertEquals(DefaultUsers.SYSTEM_USER_ID, mapper.eventToUiItems(null, null, authorless).single().author.id)
    assertEquals("https://files.test/t.png", full.attachments.single().thumbnailUrl)
    assertEquals("Site", full.unfurledMedia.single().title)
    assertEquals(2, events.countRemoteMessages())

    // The agent types, then the message-added event's reply takes the typing row's place.
    val typing = AgentTypingUseCase(events, chats, mapper)
    // Typing on inserts a placeholder event under `AGENT_IS_TYPING_EVENT_ID`.
    typing.setTyping(true)
    assertTrue(events.hasEvent(AgentTypingUseCase.AGENT_IS_TYPING_EVENT_ID))
    // The handler fetches ev-2 through the proxy, stores it and drops the typing placeholder.
    MessageAddedHandler(events, api).onMessageAdded("ev-2")
    assertFalse(events.hasEvent(AgentTypingUseCase.AGENT_IS_TYPING_EVENT_ID))
    assertEquals("on it", db.chatEventDao().getEventWithAuthor("ev-2")?.event?.body)
    typing.setTyping(true)
    // Typing off removes the placeholder that typing on just added.
    typing.setTyping(false)
    assertFalse(events.hasEvent(AgentTypingUseCase.AGENT_IS_TYPING_EVENT_ID))

    // `reset()` empties envelopes and events, while two user rows remain, as the last assertion
    // checks.
    db.reset()
    assertNull(db.chatEnvelopeDao().loadChatDB("chat-1"))
    assertEquals(0, db.chatEventDao().loadAllChatEvents().size)
    assertEquals(2, db.userDao().loadAllUsers().size)
  }

  @Test
  fun `the datastore gives back the token, phase, end reason and chat id its users write`() {
    // `ChatStateHolder` writes phase and end reason into the datastore it is given.
    val state = ChatStateHolder(datastore)
    assertEquals(ChatPhase.IDLE, datastore.phase)
    assertEquals(EndReason.NOT_FINISHED, datastore.endReason)

    datastore.chatToken = "token-1"
    datastore.chatId = "chat-1"
    // `started()` moves the phase so that `isStarted` and `isActive` both hold.
    state.started(agent)
    assertTrue(state.isStarted() && state.isActive())
    state.finished(EndReason.AGENT_END_CHAT)

    // A new instance over the same preferences reads back what the first wrote, showing the values
    // are persisted, not just held in memory.
    val reread = SharedPrefsChatDatastore(context)
    assertEquals("token-1", reread.chatToken)
    assertEquals(ChatPhase.FINISHED, reread.phase)
    assertEquals(EndReason.AGENT_END_CHAT, reread.endReason)
    // `isChatLoaded` is true only for the stored chat id.
    assertTrue(reread.isChatLoaded("chat-1"))
    assertFalse(reread.isChatLoaded("chat-2"))

    // `clear()` through one instance shows through the other: chatId is back to empty and phase to
    // IDLE.
    reread.clear()
    assertEquals("", datastore.chatId)
    assertEquals(ChatPhase.IDLE, datastore.phase)
  }
}
