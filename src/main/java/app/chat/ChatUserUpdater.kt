/*
 * Assigns the given user as the chat's agent, posts a connected system message naming them, and
 * then marks the chat state started with that user.
 */
package app.chat

import chat.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import app.chat.session.ChatStateHolder
import app.beacon.attachments.BeaconStrings

internal class ChatUserUpdater(
    private val chatState: ChatStateHolder,
    private val chatRepository: ChatRepository,
    private val stringResolver: BeaconStrings,
    private val saveLineItemUseCase: SystemMessagePoster
) {

    suspend fun updateChatUser(user: UserApi) {
        chatRepository.assignAgent(user)

        // A null display name falls back to the string resolver's agent-name default.
        val displayNameIfAssigning = user.displayName ?: stringResolver.getAgentNameIfMissing()
        val agentReplyingCopy = stringResolver.getChatConnectedMessage(displayNameIfAssigning)

        saveLineItemUseCase.postSystemMessage(agentReplyingCopy)
        chatState.started(user)
    }
}
