/*
 * Turns a message-added id into a stored RECEIVED event. The store is checked first and the chat
 * API is called only on a miss. The result is stored either plainly or through saveTypingEvent,
 * depending on whether the agent-typing event exists. The typing id comes from
 * AgentTypingUseCase's companion, so both classes refer to the same stored event.
 */
package sync

import chat.ChatEventRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import sync.AgentTypingUseCase.Companion.AGENT_IS_TYPING_EVENT_ID

internal class MessageAddedHandler(
    private val eventRepository: ChatEventRepository,
    private val chatApiClient: ChatApiClient
) {
    /**
     * Only an event not yet stored is fetched, and only agent-authored events are kept. Others are
     * dropped without logging.
     */
    suspend fun onMessageAdded(eventId: String) {
        if (isEventMissing(eventId)) {
            // Anything getChatEvent throws propagates to the caller, since nothing here catches
            // it.
            val event = chatApiClient.getChatEvent(eventId)
            if (event.isAuthorAnAgent) {
                // Once the typing placeholder id exists, the event is saved through
                // saveTypingEvent with that id instead.
                if (!hasAgentTypingEvent()) {
                    eventRepository.storeEvent(event, ChatEventStatus.RECEIVED)
                } else {
                    eventRepository.saveTypingEvent(
                        event,
                        ChatEventStatus.RECEIVED,
                        AGENT_IS_TYPING_EVENT_ID
                    )
                }
            }
        }
    }

    private suspend fun hasAgentTypingEvent() =
        eventRepository.hasEvent(AGENT_IS_TYPING_EVENT_ID)

    private suspend fun isEventMissing(eventId: String) =
        !eventRepository.hasEvent(eventId)
}
