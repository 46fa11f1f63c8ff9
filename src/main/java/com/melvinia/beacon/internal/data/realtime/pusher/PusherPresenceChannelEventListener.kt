/*
 * Hands each non-null presence-channel event's name and data to the RealtimeEventHandler and keeps
 * an authError flag. The flag is set on authentication failure and cleared after an event is
 * handed on, so it reflects whichever of those two happened last. The member-list, join and leave
 * callbacks do nothing.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import timber.log.Timber

/**
 * Forwards presence channel events to the [RealtimeEventHandler] and
 * tracks whether authentication failed.
 */
internal class PusherPresenceChannelEventListener(
    private val realtimeEventHandler: RealtimeEventHandler
) : PresenceChannelEventListener {

    /**
     * Public and mutable so owners can read it, and reset it if needed.
     */
    var authError = false

    override fun onUsersInformationReceived(channelName: String?, users: MutableSet<User>?) {}
    override fun userUnsubscribed(channelName: String?, user: User?) {}
    override fun userSubscribed(channelName: String?, user: User?) {}

    override fun onAuthenticationFailure(message: String, e: Exception) {
        Timber.e(e, "Presence onAuthenticationFailure $message")
        authError = true
    }

    override fun onSubscriptionSucceeded(channelName: String) {
        Timber.d("Presence onSubscriptionSucceeded $channelName")
    }

    override fun onEvent(event: PusherEvent?) {
        event?.let {
            Timber.d("Presence onEvent: ${event.eventName}, ${event.channelName}")
            realtimeEventHandler.handle(event.eventName, event.data)
            // The flag is cleared only after handle returns, so if handle throws, it keeps its
            // previous value.
            authError = false // remove if successful
        }
    }
}
