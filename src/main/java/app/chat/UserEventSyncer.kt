/*
 * Fetches all chat events and stores, with status RECEIVED, those that are messages from someone
 * other than the current customer. API errors are rethrown to the caller, and any other failure
 * goes to the error handler.
 */
package app.chat

import chat.ChatEventRepository
import chat.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatApiThrowable
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal class UserEventSyncer(
    private val chatRepository: ChatRepository,
    private val eventRepository: ChatEventRepository,
    private val chatErrorHandler: ChatErrorHandler,
) {

    /**
     * Only non-anonymous message events pass. A missing author or author id always passes, and so
     * does any author when userId is null. For example, author id 5 with customer id 5 is dropped,
     * while author id 7 passes.
     */
    private fun isFromOtherUser(event: ChatEventApi, userId: Long?): Boolean =
        event.type == ChatEventType.message &&
            !event.isAuthorAnonymous &&
            (event.author == null || event.author?.id == null || event.author?.id != userId)

    suspend fun syncEvents() {
        try {
            val events = eventRepository.fetchAllChatEvents()
            val customer = chatRepository.getCustomer()
            events
                .filter { isFromOtherUser(it, customer?.id) }
                .forEach { eventRepository.storeAndUpload(it, ChatEventStatus.RECEIVED) }
        } catch (throwable: ChatApiThrowable) {
            throw throwable
        } catch (throwable: Throwable) {
            chatErrorHandler.handleError(throwable)
        }
    }
}
