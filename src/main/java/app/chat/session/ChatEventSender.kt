/*
 * Posts canned chatbot messages into the local chat event store. Each public send method resolves
 * a text from the string resolver and hands it to postMessage. postMessage builds a message event
 * authored by a synthetic system user and stores it with LOCAL_ONLY status. If a help-bot typing
 * event is present, the message goes through saveTypingEvent with that typing event's id instead
 * of a plain store.
 */
package app.chat.session

import app.beacon.attachments.BeaconStrings
import app.chat.HelpBotTypingEventHandler.Companion.HELP_BOT_IS_TYPING_EVENT_ID
import chat.ChatEventRepository
import chat.ChatIdGenerator
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.extensions.initials

internal class ChatEventSender(
    private val chatEventRepository: ChatEventRepository,
    private val stringResolver: BeaconStrings,
    private val chatIdGenerator: ChatIdGenerator
) {

    suspend fun sendGreeting() {
        postMessage(stringResolver.getChatbotGreeting())
    }

    suspend fun sendConfirmationMessage() {
        postMessage(stringResolver.getChatbotConfirmationMessage())
    }

    suspend fun sendEmailPrompt() {
        postMessage(stringResolver.getChatbotEmailPrompt())
    }

    suspend fun sendEmailNotValidMessage() {
        postMessage(stringResolver.getEmailNotValid())
    }

    suspend fun sendGenericErrorMessage() {
        postMessage(stringResolver.getChatbotGenericErrorMessage())
    }

    suspend fun sendInactivityPrompt() {
        postMessage(stringResolver.getChatbotInactivityPrompt())
    }

    suspend fun sendAgentDisconnectedMessage(agentName: String) {
        postMessage(stringResolver.getBotAgentDisconnectedMessage(agentName))
    }

    /**
     * Each call generates a fresh event id. The LOCAL_ONLY status is used on both branches, so bot
     * messages are marked local whichever path stores them.
     */
    private suspend fun postMessage(text: String) {
        val event = ChatEventApi(
            chatIdGenerator.generateId(),
            ChatEventType.message,
            text,
            author = createBotUser()
        )

        // The branch is chosen by a repository lookup made at call time. So the same text takes
        // the plain store path when no typing event is present, and the typing path otherwise.
        if (!hasTypingEvent()) {
            chatEventRepository.storeEvent(event, ChatEventStatus.LOCAL_ONLY)
        } else {
            // The fixed typing-event id is passed as currentId alongside the new event. This ties
            // the stored message to the existing typing entry.
            chatEventRepository.saveTypingEvent(
                event = event,
                status = ChatEventStatus.LOCAL_ONLY,
                currentId = HELP_BOT_IS_TYPING_EVENT_ID
            )
        }
    }

    /**
     * A new author is built on every message with the system user id and AuthorType.system. The
     * name is resolved twice, once for the display name and once for its initials.
     */
    private fun createBotUser() =
        UserApi(
            DefaultUsers.SYSTEM_USER_ID,
            AuthorType.system,
            stringResolver.getChatbotName(),
            stringResolver.getChatbotName().initials(),
            ""
        )

    /**
     * Looks the typing event up by its fixed id, not by any per-chat id.
     */
    private suspend fun hasTypingEvent() =
        chatEventRepository.hasEvent(HELP_BOT_IS_TYPING_EVENT_ID)
}
