/*
 * Builds the chat start-up state from local data only. A missing envelope, an inactive session or
 * an ended chat each fall back to loadAgents, which turns the beacon's agents into an Initial
 * state. Otherwise loadCachedChat tries to resume the chat.
 */
package app.chat

import app.chat.InitChat.ChatInitState
import app.chat.session.ChatStateHolder
import app.repository.BeaconRepository
import app.repository.ConfigSource
import chat.ChatEventMapper
import chat.ChatRepository
import com.melvinia.beacon.BeaconDatastore

internal class InitChatFromCache(
    private val datastore: BeaconDatastore,
    private val chatState: ChatStateHolder,
    private val chatRepository: ChatRepository,
    private val mapper: ChatEventMapper,
    private val beaconRepository: BeaconRepository,
) {

    /**
     * First, check the local database for a cached chat.
     * If there's one and it's active, return the chat start.
     * Otherwise, return the team members.
     */
    suspend fun initChat(): ChatInitState {
        val chat = chatRepository.getChatEnvelope(ConfigSource.CACHE)
        if (chat == null) {
            return loadAgents()
        }

        return if (chatState.isActive() && !chat.isEnded()) {
            loadCachedChat(chat.agentId)
        } else {
            loadAgents()
        }
    }

    private suspend fun loadCachedChat(agentId: Long?): ChatInitState {
        val agentUser = chatRepository.getAgentUser()
        // To resume, the session must be started, an agent user must be stored, and the agent id
        // must be above 1. If any check fails, the agent list is shown instead of a Started state.
        val staleOrInvalidChat = !chatState.isStarted() || agentUser == null || agentId.isValid().not()
        return if (staleOrInvalidChat) {
            loadAgents()
        } else {
            ChatInitState.Started(
                attachmentsEnabled = datastore.contactFormOptions.allowAttachments,
                assignedAgent = mapper.dbToAuthorUi(agentUser),
            )
        }
    }

    /**
     * Null, 0 and 1 are all rejected. An id of 2 passes.
     */
    private fun Long?.isValid() = this != null && this > 1

    private suspend fun loadAgents(): ChatInitState {
        val agents = beaconRepository.getAgents()
        return ChatInitState.Initial(agents = agents.map { it.toAuthorUi() })
    }
}
