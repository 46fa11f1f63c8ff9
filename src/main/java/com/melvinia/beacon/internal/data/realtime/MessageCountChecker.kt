/*
 * Polls on a private IO scope. Each pass refreshes the events, runs the callback, then waits
 * intervalMillis (15 s by default). start replaces any running loop, and stop cancels it.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import sync.EventRefresher

/**
 * While the chat is open, compares the server's message count with the stored one now and then
 * and syncs what is missing, then runs the callback. A chat the server no longer has ends the
 * checks.
 */
internal class MessageCountChecker(
    private val eventRefresher: EventRefresher,
    private val chatErrorHandler: ChatErrorHandler,
    private val intervalMillis: Long = CHECK_INTERVAL_MILLIS
) {

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so start can launch
     * again after a failure.
     */
    private val scope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + MessageCountCheckerExceptionHandler(CoroutineExceptionHandler)
    )

    private var job: Job? = null

    fun start(callback: () -> Unit) {
        stop()
        job = scope.launch {
            while (isActive) {
                try {
                    eventRefresher.refreshEventsIfNeeded()
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (error: Throwable) {
                    // Any other error is either ignored, and the loop goes on to the callback, or
                    // ends the loop before the callback runs.
                    if (chatErrorHandler.handleChatMissingOrIgnore(error)) break
                }
                callback()
                delay(intervalMillis)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    companion object {
        private const val CHECK_INTERVAL_MILLIS = 15_000L
    }
}
