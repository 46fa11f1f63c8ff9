/*
 * Hands each non-null private-channel event's name and data to the RealtimeEventHandler. authError
 * records whether the latest outcome was an authentication failure rather than a delivered event.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import timber.log.Timber

/**
 * Forwards private channel events to the [RealtimeEventHandler] and
 * tracks whether authentication failed.
 */
internal class PusherPrivateChannelEventListener(
    private val realtimeEventHandler: RealtimeEventHandler
) : PrivateChannelEventListener {

    /**
     * Set by onAuthenticationFailure and cleared by onEvent once handle returns without throwing.
     */
    var authError = false

    override fun onAuthenticationFailure(message: String, e: Exception) {
        Timber.e(e, "private onAuthenticationFailure $message")
        authError = true
    }

    override fun onSubscriptionSucceeded(channelName: String) {
        Timber.d("private onSubscriptionSucceeded $channelName")
    }

    override fun onEvent(event: PusherEvent?) {
        event?.let {
            Timber.d("private onEvent: ${event.eventName}, ${event.channelName}")
            realtimeEventHandler.handle(event.eventName, event.data)
            authError = false // remove if successful
        }
    }
}
