/*
 * Routes exceptions from chat network calls to one of four outcomes: ending the chat through the
 * shared state holder, having the help bot post a generic error message, marking the email as
 * missing, or passing the exception to a caller's callback. Each public method applies its own
 * mapping, so the same exception can be handled differently depending on where it was caught.
 */
package com.melvinia.beacon.internal.data.remote.chat

import app.chat.session.ChatEventSender
import app.chat.session.ChatStateHolder
import timber.log.Timber
import java.io.IOException

internal class ChatErrorHandler(
    private val chatState: ChatStateHolder,
    private val helpBot: ChatEventSender
) {

    private suspend fun handleGeneralErrorWithHelpBot() {
        helpBot.sendGenericErrorMessage()
    }

    /**
     * Throwables that are neither ChatApiThrowable nor IOException match no branch, so nothing
     * happens for them here.
     */
    suspend fun handleError(exception: Throwable) {
        when (exception) {
            is ChatApiThrowable -> if (exception.isMissing()) {
                chatState.finished(ChatStateHolder.EndReason.AGENT_END_CHAT)
            } else {
                handleGeneralErrorWithHelpBot()
            }
            is IOException -> handleGeneralErrorWithHelpBot()
        }
    }

    /**
     * Returns true only when the chat was ended here; every other throwable is logged at debug
     * level and returns false, so the caller knows whether it still needs to act.
     */
    fun handleChatMissingOrIgnore(exception: Throwable): Boolean {
        return when {
            exception is ChatApiThrowable && exception.isMissing() -> {
                chatState.finished(ChatStateHolder.EndReason.AGENT_END_CHAT)
                true
            }
            else -> {
                Timber.d(exception, "Ignored Error ${exception.message}")
                false
            }
        }
    }

    /**
     * Unlike handleError, other throwable types go to unrecoverableErrorAction, and an
     * unauthorized response marks the email as missing instead of ending the chat.
     */
    suspend fun handleChatCreationError(exception: Throwable, unrecoverableErrorAction: (Throwable) -> Unit) {
        when (exception) {
            is ChatApiThrowable -> if (exception.isUnauthorized()) {
                chatState.missingEmail()
            } else {
                handleGeneralErrorWithHelpBot()
            }
            is IOException -> handleGeneralErrorWithHelpBot()
            else -> unrecoverableErrorAction(exception)
        }
    }
}
