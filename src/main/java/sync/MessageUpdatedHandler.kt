/*
 * Passes each updated event id straight to the repository's receiveChatEvent, whether or not that
 * event is already stored.
 */
package sync

import chat.ChatEventRepository

internal class MessageUpdatedHandler(
    private val eventRepository: ChatEventRepository
) {
    /**
     * No hasEvent check is made here, unlike the push reply path.
     */
    suspend fun onMessageUpdated(eventId: String) {
        eventRepository.receiveChatEvent(eventId)
    }
}
