package sync

import chat.ChatEventRepository

internal class EventDeleter(
    private val eventRepository: ChatEventRepository
) {
    /**
     * No hasEvent check is made here, unlike the push reply path.
     */
    suspend fun deleteEvent(eventId: String) {
        eventRepository.receiveChatEvent(eventId)
    }
}
