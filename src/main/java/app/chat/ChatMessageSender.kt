/*
 * Turns a user's text into a message event and passes it to the event repository to store and
 * upload. If no chat id exists yet, an event meant for upload is stored as waiting for chat
 * creation instead. Failures from the repository go to the error handler rather than propagating
 * to the caller.
 */
package app.chat

import chat.ChatDatastore
import chat.ChatEventRepository
import chat.ChatIdGenerator
import chat.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import timber.log.Timber

internal class ChatMessageSender(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatDatastore: ChatDatastore,
    private val chatEventRepository: ChatEventRepository,
    private val chatRepository: ChatRepository,
    private val chatErrorHandler: ChatErrorHandler
) {

    /**
     * True only for TO_UPLOAD while the datastore's chat id is empty. Every other status passes
     * through unchanged.
     */
    private fun isUploadDeferred(status: ChatEventStatus): Boolean {
        val isChatCreated = chatDatastore.chatId.isNotEmpty()
        return status == ChatEventStatus.TO_UPLOAD && !isChatCreated
    }

    suspend fun sendMessage(
        message: String,
        status: ChatEventStatus = ChatEventStatus.TO_UPLOAD
    ) {
        if (message.isBlank()) {
            Timber.w("Message is empty. Chat event not sent!")
            return
        }

        val eventId = chatIdGenerator.generateChatId()
        // For example, the default TO_UPLOAD with an empty chat id becomes WAITING_CHAT_CREATION,
        // while the same status with a chat id set is kept.
        val eventStatus = status.takeIf {
            !isUploadDeferred(status) // If we are upload-deferring, we never pass "to_upload"
        } ?: ChatEventStatus.WAITING_CHAT_CREATION

        val userApi = chatRepository.getCustomerApi()
        val eventApi = ChatEventApi(
            id = eventId,
            type = ChatEventType.message,
            body = message.trim(),
            author = userApi
        )

        try {
            chatEventRepository.storeAndUpload(eventApi, eventStatus)
        } catch (t: Throwable) {
            chatErrorHandler.handleChatMissingOrIgnore(t)
        }
    }
}
