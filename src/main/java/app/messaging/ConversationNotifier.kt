/*
 * Cancels a conversation's shown notification through the notifications displayer, skipping empty
 * or whitespace-only ids without making any call.
 */
package app.messaging

import app.notifications.ConversationNotifier as NotificationDisplayer

internal class ConversationNotifier(
    private val conversationNotificationDisplayer: NotificationDisplayer
) {

    fun cancelNotification(conversationId: String) {
        conversationId.takeUnless { it.isBlank() }?.let { conversationNotificationDisplayer.cancelConversation(it) }
    }
}
