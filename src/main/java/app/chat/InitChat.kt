/*
 * Picks between the cached and remote chat start-up paths and defines what they can return: the
 * agents to show before an assignment, a finished chat with its end reason, or a started chat with
 * its assigned agent.
 */
package app.chat

import app.chat.events.AuthorUi
import app.chat.session.ChatStateHolder
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.domain.model.BeaconAgent

internal class InitChat(
    private val initChatFromCache: InitChatFromCache,
    private val initChatFromRemote: InitChatFromRemote,
) {
    /**
     * The flag is the only input. The chosen initializer's result is returned unchanged, so each
     * path alone decides the state and any side effects.
     */
    suspend fun init(fromCache: Boolean): ChatInitState {
        return if (fromCache) {
            initChatFromCache.initChat()
        } else {
            initChatFromRemote.initChat()
        }
    }

    sealed class ChatInitState {
        data class Initial(val agents: List<AuthorUi>) : ChatInitState()

        data class Finished(
            val reason: ChatStateHolder.EndReason,
        ) : ChatInitState()

        data class Started(
            val attachmentsEnabled: Boolean,
            val assignedAgent: AuthorUi,
        ) : ChatInitState()
    }
}

/**
 * The beacon's agents as chat authors, for the header shown before an agent is assigned.
 */
internal fun BeaconAgent.toAuthorUi() = AuthorUi(
    id = id?.toLong(),
    type = AuthorType.agent,
    displayName = name,
    initials = initials,
    photo = image
)
