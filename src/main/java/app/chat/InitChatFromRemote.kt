package app.chat

import app.chat.InitChat.ChatInitState
import app.chat.session.ChatStateHolder
import app.repository.BeaconRepository
import app.repository.ConfigSource
import chat.ChatEventMapper
import chat.ChatEventRepository
import chat.ChatRepository
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler

internal class InitChatFromRemote(
    private val datastore: BeaconDatastore,
    private val chatState: ChatStateHolder,
    private val chatRepository: ChatRepository,
    private val eventRepository: ChatEventRepository,
    private val chatEventSynchronizerService: ChatEventSynchronizerService,
    private val mapper: ChatEventMapper,
    private val chatUserUpdater: ChatUserUpdater,
    private val chatErrorHandler: ChatErrorHandler,
    private val beaconRepository: BeaconRepository,
) {
    /**
     * Requests the chat envelope from the chat backend and determines if it is active, and if it
     * still has a valid user associated.
     *
     * If both exist, the chat can be resumed.
     */
    suspend fun initChat(): ChatInitState {
        // For an inactive session, stored events are deleted and state is reset before agents
        // load, so nothing from an old chat is shown.
        if (!chatState.isActive()) {
            return refreshChat()
        }

        // Get the cached agent user, then the latest chat from the backend
        val cachedUser = chatRepository.getAgentUser()

        // Fetch errors go to the handler and yield null, so a failed request finishes the chat
        // instead of throwing.
        val cachedChat = runCatching {
            chatRepository.getChatEnvelope(ConfigSource.REMOTE_ONLY)
        }.onFailure { chatErrorHandler.handleError(it) }.getOrNull()

        // A missing or ended remote chat moves the state to idle and reports STALE_USER_ACTIVITY.
        return if (cachedChat == null || cachedChat.isEnded()) {
            finish()
        } else {
            startChatWithUser(cachedUser)
        }
    }

    private suspend fun refreshChat(): ChatInitState {
        eventRepository.deleteAllEvents()
        chatState.reset()

        return loadAgents()
    }

    private suspend fun startChatWithUser(cachedUser: UserDB?): ChatInitState {
        // This is read again after the remote fetch, so it may differ from cachedUser, which was
        // read before it.
        val user = chatRepository.getAgentUser()
        // Starts even when no user is found and agents are returned instead.
        chatEventSynchronizerService.start()

        if (user == null) {
            return loadAgents()
        }

        // Without a user cached before the remote fetch, pass the current one to the updater
        if (cachedUser == null) {
            val userData = mapper.userToApi(user, false)
            // A null mapping result skips the update.
            userData?.let {
                chatUserUpdater.updateChatUser(userData)
            }
        }

        return ChatInitState.Started(
            attachmentsEnabled = datastore.contactFormOptions.allowAttachments,
            assignedAgent = mapper.dbToAuthorUi(user),
        )
    }

    private fun finish(): ChatInitState {
        chatState.idle()
        return ChatInitState.Finished(ChatStateHolder.EndReason.STALE_USER_ACTIVITY)
    }

    private suspend fun loadAgents(): ChatInitState {
        val agents = beaconRepository.getAgents()
        return ChatInitState.Initial(agents = agents.map { it.toAuthorUi() })
    }
}
