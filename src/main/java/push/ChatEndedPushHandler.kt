/*
 * Reacts to a chat-ended push for the active chat. It shows an ended notification only when the
 * chat UI is in the background, and in both cases marks the chat state finished with the agent-end
 * reason.
 */
package push

import app.notifications.ChatNotifier
import chat.ChatDatastore
import chat.ChatLifecycleObserver
import notification.ChatNotification.BeaconChatEndedNotification as ChatEndedNotification
import app.chat.session.ChatStateHolder
import app.chat.session.ChatStateHolder.EndReason
import timber.log.Timber

internal class ChatEndedPushHandler(
    private val notificationDisplayer: ChatNotifier,
    private val chatActivityMonitor: ChatLifecycleObserver,
    private val chatState: ChatStateHolder,
    private val chatDatastore: ChatDatastore,
) {

    fun onChatEnded(chatEnded: ChatEndedNotification) {

        val chatId = chatEnded.chatId

        if (chatId != chatDatastore.chatId) {
            Timber.d("Ignoring ChatEnded push message for chat $chatId: Not for active chat")
            return
        }

        if (chatActivityMonitor.foreground) {
            Timber.d("Ignoring ChatEnded push message for chat $chatId: Chat is in foreground")
        } else {
            notificationDisplayer.showChatEnded(chatEnded)
        }

        // Runs after either branch, so a chat in the foreground is still finished, while pushes
        // for other chats return before reaching it.
        chatState.finished(EndReason.AGENT_END_CHAT)
    }
}
