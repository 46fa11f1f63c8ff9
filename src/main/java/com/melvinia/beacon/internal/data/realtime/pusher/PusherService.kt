/*
 * Starts and tears down the realtime subscriptions of the stored chat. connect runs on a private
 * IO scope: it reads the cached chat envelope and subscribes to that chat's two channel names.
 * disconnect and refreshConnectionIfNeeded run on the caller's thread. The two channel fields are
 * the shared state: subscribe fills them and unsubscribe empties them. Sending typing events and
 * checking readiness both depend on the presence channel being set.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import api.ConverterProvider
import app.repository.ConfigSource
import chat.ChatRepository
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDB
import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealTimeTypingEvent
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.pusher.client.Pusher
import com.pusher.client.channel.PresenceChannel
import com.pusher.client.channel.PrivateChannel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Keeps the realtime connection of the stored chat: its private channel and its presence channel,
 * each with its listener, both bound to every event the SDK handles. The customer's typing goes
 * out as a client event on the presence channel.
 */
internal class PusherService(
    private val chatRepository: ChatRepository,
    private val presenceListener: PusherPresenceChannelEventListener,
    private val privateListener: PusherPrivateChannelEventListener,
    private val pusherAuthorizer: PusherAuthorizer,
    private val pusher: Pusher,
    parser: ConverterProvider
) {

    /**
     * The serializer for the typing payload is built once and used by sendUserTyping.
     */
    private val typingEventParser = parser.serializerFor(RealTimeTypingEvent::class.java)

    private val scope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + PusherServiceCoroutineExceptionHandler(CoroutineExceptionHandler)
    )

    private var privateChannel: PrivateChannel? = null
    private var presenceChannel: PresenceChannel? = null

    /**
     * Every EventType except Unsupported is bound on both channels, so a new EventType is picked
     * up without touching this class.
     */
    private val eventNames = EventType.values()
        .filter { it != EventType.Unsupported }
        .map { it.eventName }
        .toTypedArray()

    fun connect() {
        scope.launch {
            val chat = chatRepository.getChatEnvelope(ConfigSource.CACHE)
            // Without a stored chat there are no channel names, so nothing connects.
            if (chat == null) {
                Timber.w("No chat stored: realtime connection not started")
                return@launch
            }
            pusher.connect()
            subscribe(chat)
        }
    }

    fun disconnect() {
        unsubscribe()
        pusher.disconnect()
    }

    /**
     * After an auth error on either channel, both are subscribed again so they get a fresh token.
     */
    fun refreshConnectionIfNeeded() {
        // Any one of the three flags triggers a refresh. For example, if only the private listener
        // saw an error, both channels are still redone.
        val authFailed = pusherAuthorizer.hasAuthErrorOccurred() ||
            presenceListener.authError || privateListener.authError
        if (!authFailed) return

        Timber.i("Refreshing realtime channels after an auth error")
        // The flags are cleared first, so the next call refreshes again only if a new error
        // arrives.
        pusherAuthorizer.resetAuthErrorFlags()
        presenceListener.authError = false
        privateListener.authError = false
        // Unsubscribing clears the fields and the pusher's channels, so the subscribe inside
        // connect finds none and subscribes afresh.
        unsubscribe()
        connect()
    }

    /**
     * False while no presence channel is held or while it is not yet subscribed.
     */
    fun isPresenceChannelsReady(): Boolean = presenceChannel?.isSubscribed == true

    fun sendUserTyping(user: UserApi, isTyping: Boolean) {
        val eventName = if (isTyping) EventType.USER_TYPING else EventType.USER_STOPPED_TYPING
        // Nothing is sent when there is no presence channel.
        presenceChannel?.trigger(eventName.eventName, typingEventParser.serialize(RealTimeTypingEvent(user)))
    }

    private fun subscribe(chat: ChatEnvelopeDB) {
        // A channel the pusher already knows by that name is not subscribed again, so repeated
        // connect calls don't duplicate subscriptions.
        if (pusher.getPrivateChannel(chat.pusherPrivate) == null) {
            privateChannel = pusher.subscribePrivate(chat.pusherPrivate, privateListener, *eventNames)
        }
        if (pusher.getPresenceChannel(chat.pusherPresence) == null) {
            presenceChannel = pusher.subscribePresence(chat.pusherPresence, presenceListener, *eventNames)
        }
    }

    private fun unsubscribe() {
        privateChannel?.let { pusher.unsubscribe(it.name) }
        presenceChannel?.let { pusher.unsubscribe(it.name) }
        privateChannel = null
        presenceChannel = null
    }
}
