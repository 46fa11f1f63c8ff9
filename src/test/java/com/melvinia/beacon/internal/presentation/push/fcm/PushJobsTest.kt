/*
 * Drives `BeaconFirebaseMessagingService` as FCM would, with data-only `RemoteMessage`s. It checks
 * the notifications posted to the shadow `NotificationManager`, the chat events stored, and the
 * replies sent from notification actions. `setUp` builds the SDK against `standIn`, then swaps the
 * SDK's modules in the global Koin container for fresh ones bound to this test's application,
 * in-memory database and a reflective `ChatApiClient` proxy that records each added message. Chat
 * work lands later on the main looper, so assertions go through `waitFor`.
 */
package com.melvinia.beacon.internal.presentation.push.fcm

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.core.app.RemoteInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.room.Room
import app.beacon.attachments.BeaconStrings
import app.chat.session.ChatStateHolder.ChatPhase
import app.chat.session.ChatStateHolder.EndReason
import app.di.KoinModules
import app.http.ApiAddress
import chat.ChatDatastore
import chat.ChatRepository
import com.google.firebase.messaging.RemoteMessage
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconInitProvider
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.inject.modules.chat.chatData
import com.melvinia.beacon.internal.presentation.inject.modules.chat.chatPushModule
import com.melvinia.beacon.internal.presentation.inject.modules.chat.getChatApp
import com.melvinia.beacon.internal.presentation.inject.modules.dataModule
import com.melvinia.beacon.internal.presentation.inject.modules.networkModule
import com.melvinia.beacon.internal.presentation.inject.modules.provideApiClient
import com.melvinia.beacon.internal.presentation.inject.modules.pushModule
import com.melvinia.beacon.internal.presentation.push.receiver.ChatNotificationReplyReceiver
import com.melvinia.beacon.internal.presentation.push.receiver.ConversationNotificationReplyReceiver
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import chat.ChatLifecycleObserver
import standin.beaconapi.BeaconApiStandIn

/**
 * Pushes as FCM hands them to the SDK's messaging service, the notifications they post, and the
 * replies typed into those notifications, against the Beacon API stand-in and a chat API double.
 */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

  private val context: Application = RuntimeEnvironment.getApplication()
  private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
  private val standIn = BeaconApiStandIn().start()
  /**
   * Built per test instance and closed in `tearDown`; `allowMainThreadQueries` lets `event()` read
   * it with `runBlocking` on the test thread.
   */
  private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
  private val agent = UserApi(5, AuthorType.agent, "Ann", "AN", null)
  private val customer = UserApi(77, AuthorType.customer, "Cy", "CY", null)
  /**
   * Copy-on-write because the proxy appends from whatever thread sends the reply while `waitFor`
   * reads it on the test thread.
   */
  private val sentToChat = CopyOnWriteArrayList<String>()

  /** The chat API as push and reply reach it: an event fetched by id, a message added. */
  private val chatApi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChatApiClient::class.java)) { _, method, args ->
    when (method.name) {
      "getChatEvent" -> ChatEventApi(args[0] as String, ChatEventType.message, "on it", "2024-05-01T10:02:00.000Z", agent)
      "addMessage" -> envelope().also { sentToChat += args[2] as String }
      else -> throw UnsupportedOperationException(method.name)
    }
  } as ChatApiClient

  private lateinit var koin: Koin
  private lateinit var service: BeaconFirebaseMessagingService

  /**
   * The chat-1 envelope that tests store to make chat-1 the active chat, and that `addMessage`
   * returns.
   */
  private fun envelope() = ChatEnvelopeApi("chat-1", "2024-05-01T10:00:00.000Z", null, null, null, customer, listOf("private-chat-1", "presence-chat-1"))

  @Before
  fun setUp() {
    Beacon.Builder().withContext(context).withApiAddress(standIn.url).withBeaconId("standin-beacon").build()
    koin = KoinModules.koinApplication!!.koin
    // The container outlives a test in this JVM: the SDK's modules come back fresh on this test's
    // application, database and chat API double.
    val sdk = listOf(networkModule, provideApiClient(), dataModule, pushModule, chatData, getChatApp(), chatPushModule)
    // Unloading first, then loading with `allowOverride`, recreates every single, so none keeps a
    // previous test's database or proxy.
    koin.unloadModules(sdk)
    koin.loadModules(sdk + module {
      single<Context> { context }
      single<Application> { context }
      single { db }
      single { chatApi }
    }, allowOverride = true)
    // Seeds the database before any push is handled.
    runBlocking { db.prePopulate() }
    // Created only after the modules are reloaded.
    service = Robolectric.buildService(BeaconFirebaseMessagingService::class.java).create().get()
  }

  @After
  fun tearDown() {
    standIn.stop()
    ApiAddress.set(null)
    db.close()
  }

  /**
   * Every pair becomes a string extra of the bundle, which `RemoteMessage` exposes as its data.
   */
  private fun push(vararg data: Pair<String, String>) =
    service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

  /**
   * Lists only what is currently posted, so a notification re-posted under the same id still
   * counts once.
   */
  private fun posted(): List<Notification> = shadowOf(manager).allNotifications

  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
      // The deadline is checked before each idle, so a job that never finishes ends in a "timed
      // out" failure after ten seconds.
      assertTrue("timed out", System.currentTimeMillis() < end)
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
  }

  private fun event(id: String) = runBlocking { db.chatEventDao().getEventWithAuthor(id) }

  /**
   * `EXTRA_TEXT` carries the body sent as `twi_body`.
   */
  private fun text(notification: Notification) =
    notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

  @Test
  fun `a conversation reply push posts a notification that opens the conversation, and other pushes post nothing`() {
    // A thread reply that has a conversation id posts at once. Its body is the text, its channel
    // is the one `BeaconStrings` names, and tapping it opens `ConversationActivity` with the id as
    // an extra.
    push("twi_action" to "BEACON_THREAD_REPLY", "conversationId" to "c-9", "twi_title" to "Order 12", "twi_body" to "It shipped", "agentDisplayName" to "Ann")

    val notification = posted().single()
    assertEquals("It shipped", text(notification))
    assertEquals(koin.get<BeaconStrings>().getNotificationChannelId(), notification.channelId)
    val open = shadowOf(notification.contentIntent).savedIntent
    assertEquals(ConversationActivity::class.java.name, open.component?.className)
    assertEquals("c-9", open.getStringExtra("com.melvinia.beacon.ui.EXTRA_MESSAGE"))

    // Each of these lacks a conversation id, an event id or an action, so none posts, and the
    // count stays at 1.
    push("twi_action" to "BEACON_THREAD_REPLY", "twi_body" to "no conversation id")
    push("twi_action" to "BEACON_CHAT_AGENT_REPLY", "chatId" to "chat-1", "twi_body" to "no event id")
    push("twi_body" to "no action")
    assertEquals(1, posted().size)
  }

  @Test
  fun `chat pushes for the active chat are stored, and notify only while the chat screen is away`() {
    // Storing the envelope makes chat-1 the active chat; pushes for any other chat id are dropped.
    runBlocking { koin.get<ChatRepository>().storeChatEnvelope(envelope()) }
    val strings = koin.get<BeaconStrings>()

    push("twi_action" to "BEACON_CHAT_AGENT_REPLY", "chatId" to "chat-1", "eventId" to "ev-2", "twi_body" to "on it", "agentDisplayName" to "Ann")
    // The chat reply is handled off the test thread: the event is fetched through the proxy,
    // stored as RECEIVED, then notified.
    waitFor { posted().isNotEmpty() }
    assertEquals(ChatEventStatus.RECEIVED, event("ev-2")?.event?.status)
    assertEquals(ChatActivity::class.java.name, shadowOf(posted().single().contentIntent).savedIntent.component?.className)

    // Another chat's push is dropped; with the chat screen resumed the reply is only stored.
    push("twi_action" to "BEACON_CHAT_AGENT_REPLY", "chatId" to "chat-0", "eventId" to "ev-0", "twi_body" to "old")
    val screen = object : LifecycleOwner {
      val registry = LifecycleRegistry(this)
      override fun getLifecycle(): Lifecycle = registry
    }
    // The fake screen is registered with `ChatLifecycleObserver` and moved to RESUMED. From then
    // on a reply is stored but not notified, so the list still shows only the first reply.
    koin.get<ChatLifecycleObserver>().observe(screen)
    screen.registry.currentState = Lifecycle.State.RESUMED
    push("twi_action" to "BEACON_CHAT_AGENT_REPLY", "chatId" to "chat-1", "eventId" to "ev-3", "twi_body" to "more")
    waitFor { event("ev-3") != null }
    // ev-0 belonged to chat-0 and was never stored.
    assertEquals(null, event("ev-0"))
    assertEquals("on it", text(posted().single()))

    // Back at STARTED, the inactivity push posts a notification with its own title, which then is
    // the only notification shown.
    screen.registry.currentState = Lifecycle.State.STARTED
    push("twi_action" to "BEACON_CHAT_INACTIVITY", "chatId" to "chat-1", "twi_body" to "Still there?")
    assertEquals(strings.getInactivityTitle(), posted().single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())

    // The ended push posts with the chat-ended title and opens `ChatActivity`. It also moves the
    // chat datastore to FINISHED with AGENT_END_CHAT.
    push("twi_action" to "BEACON_CHAT_ENDED", "chatId" to "chat-1", "twi_body" to "Chat ended")
    val ended = posted().single()
    assertEquals(strings.getChatEndedTitle(), ended.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    assertEquals(ChatActivity::class.java.name, shadowOf(ended.contentIntent).savedIntent.component?.className)
    assertEquals(ChatPhase.FINISHED, koin.get<ChatDatastore>().phase)
    assertEquals(EndReason.AGENT_END_CHAT, koin.get<ChatDatastore>().endReason)
  }

  @Test
  fun `a reply typed in a notification reaches the conversation or the chat, and the new token is registered`() {
    Beacon.identify("ann@example.com", "Ann Bee")
    // The new token is stored at once; the last check of this part shows the server received it
    // too.
    service.onNewToken("fcm-token-2")
    val datastore = BeaconInitProvider.datastore()
    assertEquals("fcm-token-2", datastore.pushToken)
    // The authorization header is built from the identified email and the install id.
    val auth = mapOf("authorization" to "Beacon Email=ann@example.com,DeviceId=${datastore.installId}")
    // Creates a conversation by calling the server's handler directly, without HTTP, and takes its
    // id from the Resource-ID response header.
    val conversationId = standIn.handle(
      BeaconApiStandIn.Request("POST", "/v1/standin-beacon/conversations", headers = auth, body = """{"text":"Where is my order?"}""".toByteArray())
    ).headers.single { it.first == "Resource-ID" }.second

    push("twi_action" to "BEACON_THREAD_REPLY", "conversationId" to conversationId, "twi_body" to "It shipped")
    // The typed reply goes through the receiver, and the wait below sees it in the conversation's
    // threads on the server.
    reply(posted().single(), "Thanks!") { ConversationNotificationReplyReceiver().onReceive(context, it) }
    val threads = { String(standIn.handle(BeaconApiStandIn.Request("GET", "/v1/standin-beacon/conversations/$conversationId/threads", headers = auth)).body) }
    waitFor { "Thanks!" in threads() }
    // After sending, the reply is appended to the notification's messages, giving two: the pushed
    // one and the reply.
    waitFor { posted().single().let { it.extras.getParcelableArray(Notification.EXTRA_MESSAGES)!!.size == 2 } }
    assertEquals("fcm-token-2", standIn.pushToken("standin-beacon", context.packageName, datastore.installId))

    // Cleared so the chat notification below is the only one posted.
    manager.cancelAll()
    runBlocking { koin.get<ChatRepository>().storeChatEnvelope(envelope()) }
    push("twi_action" to "BEACON_CHAT_AGENT_REPLY", "chatId" to "chat-1", "eventId" to "ev-2", "twi_body" to "on it")
    waitFor { posted().isNotEmpty() }
    reply(posted().single(), "Great") { ChatNotificationReplyReceiver().onReceive(context, it) }
    // The proxy's `addMessage` records its third argument, so the list holds exactly the typed
    // text.
    waitFor { sentToChat == listOf("Great") }
    // The reply is added to the notification after it is sent; let that land before the next test.
    waitFor { posted().single().extras.getParcelableArray(Notification.EXTRA_MESSAGES)!!.size == 2 }
  }

  /** Types [text] into the notification's Reply action and hands the broadcast to [receiver]. */
  private fun reply(notification: Notification, text: String, receiver: (android.content.Intent) -> Unit) {
    // The Reply action is the one carrying remote inputs.
    val action = notification.actions.first { it.remoteInputs != null }
    val intent = shadowOf(action.actionIntent).savedIntent
    // Puts the text under the action's result key, as the system does when the user submits a
    // reply.
    RemoteInput.addResultsToIntent(
      arrayOf(RemoteInput.Builder(action.remoteInputs.single().resultKey).build()), intent,
      Bundle().apply { putCharSequence(action.remoteInputs.single().resultKey, text) }
    )
    receiver(intent)
  }
}
