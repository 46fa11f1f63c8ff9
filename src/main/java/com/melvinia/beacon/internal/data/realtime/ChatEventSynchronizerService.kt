/*
 * Starts the message count checker, whose callback asks the Pusher service to refresh its
 * connection if needed, then connects Pusher; stop disconnects Pusher first and stops the checker
 * last.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.realtime.pusher.PusherService

internal class ChatEventSynchronizerService(
    private val messageCountChecker: MessageCountChecker,
    private val pusherService: PusherService
) {
    fun start() {
        messageCountChecker.start(
               callback = { pusherService.refreshConnectionIfNeeded() }
        )
        pusherService.connect()
    }

    fun stop() {
        pusherService.disconnect()
        messageCountChecker.stop()
    }
}
