package com.melvinia.beacon.internal.data.realtime

import android.content.Context
import androidx.room.Room
import app.attributes.MoshiConverters
import app.attributes.PrefsBeaconDatastore
import app.beacon.attachments.BeaconStrings
import app.chat.ChatUserUpdater
import app.chat.SystemMessagePoster
import app.chat.session.ChatEventSender
import app.chat.session.ChatStateHolder
import app.chat.session.ChatStateHolder.ChatPhase
import app.chat.session.ChatStateHolder.EndReason
import app.http.ApiAddress
import chat.ChatEventMapper
import chat.ChatEventRepository
import chat.ChatIdGenerator
import chat.ChatRepository
import chat.SharedPrefsChatDatastore
import chat.UserRepository
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.realtime.pusher.PusherAuthorizer
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPresenceChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPrivateChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.RealtimeChannelApi
import com.melvinia.beacon.internal.data.remote.chat.RealtimeChannelDataApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.inject.modules.chat.createPusherOptions
import com.pusher.client.Pusher
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.pusher.PusherStandIn
import sync.AgentTypingHandler
import sync.AgentTypingUseCase
import sync.EventDeleter
import sync.PusherAuthenticator

/**
 * The chat's realtime side as the SDK joins it, over a real Pusher client talking to the Pusher
 * stand-in on loopback: the agent joins, types, writes and ends the chat, and each event lands in
 * the chat database and state; the customer's typing goes out as a client event.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRealtimeTest {

  private val context: Context = RuntimeEnvironment.getApplication()
  private val pusherStandIn = PusherStandIn().start()
  private val agent = UserApi(5, AuthorType.agent, "Ann", "AN", null)
  private val customer = UserApi(77, AuthorType.customer, "Cy", "CY", null)
  private val privateChannel = "private-chat-1"
  private val presenceChannel = "presence-chat-1"
  private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()

  /** The chat API as the realtime side reaches it: channel auth and events fetched by id. */
  private val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChatApiClient::class.java)) { _, method, args ->
    when (method.name) {
      "pusherAuth" -> {
        val (socketId, channel) = args.map { it as String }
        val channelData = if (channel == presenceChannel) """{"user_id":"77"}""" else null
        mapOf(channel to RealtimeChannelApi(200, RealtimeChannelDataApi(channelData, pusherStandIn.sign(socketId, channel, channelData))))
      }
      "getChatEvent" -> ChatEventApi(args[0] as String, ChatEventType.message, "on it", "2024-05-01T10:02:00.000Z", agent)
      else -> throw UnsupportedOperationException(method.name)
    }
  } as ChatApiClient

  @After
  fun tearDown() {
    ApiAddress.set(null)
    pusherStandIn.stop()
    db.close()
  }

  private fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
      if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
      Thread.sleep(50)
    }
  }

  @Test
  fun `agent events over Pusher reach the chat database and state, and customer typing goes out`() = runBlocking {
    ApiAddress.set("http://127.0.0.1:${pusherStandIn.port}/")
    db.prePopulate()

    val mapper = ChatEventMapper()
    val datastore = SharedPrefsChatDatastore(context)
    val users = UserRepository(db.userDao(), mapper)
    val chats = ChatRepository(api, datastore, db.chatEnvelopeDao(), users, mapper)
    val events = ChatEventRepository(api, datastore, db.chatEventDao(), db.attachmentDao(), db.unfurledMediaDao(), users, mapper)
    val state = ChatStateHolder(datastore)
    val ids = ChatIdGenerator()
    val strings = BeaconStrings(context.resources, PrefsBeaconDatastore(context.getSharedPreferences("chat-realtime-test", Context.MODE_PRIVATE)))
    val handler = RealtimeEventHandler(
      chats, RealtimeEventParser(MoshiConverters), state,
      ChatEventSender(events, strings, ids),
      AgentTypingUseCase(events, chats, mapper), AgentTypingHandler(events, api), EventDeleter(events), datastore,
      ChatUserUpdater(state, chats, strings, SystemMessagePoster(ids, events))
    )
    val presenceListener = PusherPresenceChannelEventListener(handler)
    val authorizer = PusherAuthorizer(PusherAuthenticator(api, MoshiConverters))
    val pusher = Pusher(pusherStandIn.appKey, createPusherOptions(authorizer))
    val service = PusherService(chats, presenceListener, PusherPrivateChannelEventListener(handler), authorizer, pusher, MoshiConverters)

    chats.storeChatEnvelope(ChatEnvelopeApi("chat-1", "2024-05-01T10:00:00.000Z", null, null, null, customer, listOf(privateChannel, presenceChannel)))
    state.awaitingAgent()
    service.connect()
    waitUntil("both channels") { pusherStandIn.subscribers(privateChannel) == 1 && service.isPresenceChannelsReady() }

    pusherStandIn.trigger(presenceChannel, "client-agent-joined-chat", """{"id":5,"type":"agent","displayName":"Ann","initials":"AN"}""")
    waitUntil("the agent to join") { datastore.phase == ChatPhase.STARTED }
    assertEquals("Ann", chats.getAgentUser()?.displayName)

    pusherStandIn.trigger(presenceChannel, "client-user-typing", """{"user":{"id":5,"type":"agent"},"isNote":false}""")
    waitUntil("the typing indicator") { runBlocking { events.hasEvent(AgentTypingUseCase.AGENT_IS_TYPING_EVENT_ID) } }

    pusherStandIn.trigger(privateChannel, "message-added", """{"data":{"action":"message-added","chatId":"chat-1","eventId":"ev-9","timestamp":1}}""")
    waitUntil("the agent's message") { runBlocking { events.hasEvent("ev-9") } }
    assertEquals("on it", db.chatEventDao().getEventWithAuthor("ev-9")?.event?.body)
    assertTrue(!events.hasEvent(AgentTypingUseCase.AGENT_IS_TYPING_EVENT_ID))

    service.sendUserTyping(customer, true)
    waitUntil("the customer's typing") { pusherStandIn.clientEvents(presenceChannel).any { it.first == "client-user-typing" } }

    pusherStandIn.trigger(privateChannel, "chat-ended", """{"data":{"action":"chat-ended","chatId":"chat-1","timestamp":2}}""")
    waitUntil("the chat to end") { datastore.endReason != EndReason.NOT_FINISHED }
    assertEquals(ChatPhase.FINISHED, datastore.phase)
    assertEquals(EndReason.AGENT_END_CHAT, datastore.endReason)
    service.disconnect()
  }
}
