/*
 * Shows an inactivity notification only when the push names the chat id held in the datastore and
 * the chat UI is in the background; every other case is only logged.
 */
package push

import app.notifications.ChatNotifier
import chat.ChatDatastore
import chat.ChatLifecycleObserver
import notification.ChatNotification.BeaconChatInactivityNotification as ChatInactivityNotification
import timber.log.Timber

internal class ChatInactivityPushHandler(
    private val notificationDisplayer: ChatNotifier,
    private val chatActivityMonitor: ChatLifecycleObserver,
    private val chatDatastore: ChatDatastore
) {

    fun onChatInactivity(notification: ChatInactivityNotification) {
        if (isActiveChatInBackground(notification.chatId)) {
            notificationDisplayer.showInactivityNotification(notification)
        } else {
            Timber.d("Ignoring ChatInactivity push message for chat ${notification.chatId} is in foreground or for different chat")
        }
    }

    /**
     * Both conditions must hold, so the right chat in the foreground, or another chat in the
     * background, is ignored.
     */
    private fun isActiveChatInBackground(chatId: String) =
        chatId == chatDatastore.chatId && !chatActivityMonitor.foreground
}
