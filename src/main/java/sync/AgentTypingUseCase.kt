/*
 * setTyping(false) deletes the typing event whether or not it exists. setTyping(true) stores it
 * only when it is absent and an agent user is known, with an empty body, the agent mapped as
 * author and LOCAL_ONLY status.
 */
package sync

import chat.ChatEventMapper
import chat.ChatEventRepository
import chat.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * Shows the agent typing as one local typing event under a fixed id, which MessageAddedHandler
 * replaces with the agent's message when it arrives.
 */
internal class AgentTypingUseCase(
    private val eventRepository: ChatEventRepository,
    private val chatRepository: ChatRepository,
    private val mapper: ChatEventMapper
) {

    suspend fun setTyping(isTyping: Boolean) {
        if (!isTyping) {
            eventRepository.deleteEvent(AGENT_IS_TYPING_EVENT_ID)
            return
        }
        // Repeated typing-on calls are ignored while the event exists, so they don't store it
        // again.
        if (eventRepository.hasEvent(AGENT_IS_TYPING_EVENT_ID)) return

        // With no agent user stored yet there is no author, so nothing is stored.
        val agent = chatRepository.getAgentUser() ?: return
        eventRepository.storeEvent(
            ChatEventApi(
                id = AGENT_IS_TYPING_EVENT_ID,
                type = ChatEventType.isTypingMessage,
                body = "",
                author = mapper.userToApi(agent, false)
            ),
            ChatEventStatus.LOCAL_ONLY
        )
    }

    companion object {
        const val AGENT_IS_TYPING_EVENT_ID = "AGENT_IS_TYPING_EVENT_ID"
    }
}
