/*
 * Ends a chat by marking the shared chat state finished with a reason, then asking the API to end
 * it. Any API failure is logged and swallowed, so the local state stays finished either way.
 */
package app.chat

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import app.chat.session.ChatStateHolder
import timber.log.Timber

internal class ChatEnder(
    private val chatState: ChatStateHolder,
    private val chatApiClient: ChatApiClient
) {

    /**
     * Picks the unassigned reason whenever the chat state reports the chat as not started.
     */
    private fun chatEndStatus(): ChatStateHolder.EndReason {
        return if (chatState.isStarted()) {
            ChatStateHolder.EndReason.USER_END_CHAT
        } else {
            ChatStateHolder.EndReason.USER_END_CHAT_UNASSIGNED
        }
    }

    suspend fun endChat() {
        chatState.finished(chatEndStatus())

        try {
            chatApiClient.endChat()
        } catch (t: Throwable) {
            Timber.i("Ignoring error ending chat via API: ${t.message}")
        }
    }
}
