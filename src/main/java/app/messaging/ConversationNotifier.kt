package app.messaging

import app.notifications.ConversationNotifier as NotificationDisplayer

internal class ConversationNotifier(
    private val conversationNotificationDisplayer: NotificationDisplayer
) {

    /**
     * Cancels this conversation's notification; a blank id makes no call.
     */
    fun cancelNotification(conversationId: String) {
        val notifyConversationId = conversationId.takeUnless { it.isBlank() }
        notifyConversationId?.let { conversationNotificationDisplayer.cancelConversation(it) }
    }
}
