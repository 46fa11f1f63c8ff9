package app.chat

import app.notifications.ChatNotifier
import chat.ChatDatastore

internal class ChatNotificationHandler(
  private val chatDatastore: ChatDatastore,
  private val chatNotificationDisplayer: ChatNotifier
) {
  fun clearChatNotification() {
    // A blank chat id counts as none, so the notifier is not called.
    val pendingChatId = chatDatastore.chatId.takeIf { it.isNotBlank() }
    pendingChatId?.let { chatNotificationDisplayer.cancelChat(it) }
  }
}
