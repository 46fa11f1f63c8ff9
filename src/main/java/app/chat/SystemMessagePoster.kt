/*
 * Adds a system line to the chat. The text becomes the body of a lineItem event authored by the
 * system user, and the event is stored with status RECEIVED.
 */
package app.chat

import chat.ChatEventRepository
import chat.ChatIdGenerator
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal class SystemMessagePoster(
    private val chatIdGenerator: ChatIdGenerator,
    private val chatEventRepository: ChatEventRepository,
) {

    suspend fun postSystemMessage(message: String) {
        val systemMessageApi = ChatEventApi(
            id = chatIdGenerator.generateId(),
            type = ChatEventType.lineItem,
            body = message,
            author = DefaultUsers.SYSTEM_AUTHOR_API
        )
        // Uses storeEvent rather than storeAndUpload, which the other senders here call.
        chatEventRepository.storeEvent(systemMessageApi, ChatEventStatus.RECEIVED)
    }
}
