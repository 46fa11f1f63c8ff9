package app.chat

import app.chat.events.AuthorUi
import app.chat.session.ChatStateHolder

internal class InitChat(
    private val initChatFromCache: InitChatFromCache,
    private val initChatFromRemote: InitChatFromRemote,
) {
    /**
     * True reads local data only. False asks the backend and may reset or idle the stored chat
     * state.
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
