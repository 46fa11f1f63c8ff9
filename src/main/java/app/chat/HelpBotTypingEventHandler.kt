/*
 * Shows or hides a help bot typing indicator by storing or deleting a single system-authored chat
 * event, kept under one fixed id with LOCAL_ONLY status.
 */
package app.chat

import chat.ChatEventRepository
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal class HelpBotTypingEventHandler(
  private val chatEventRepository: ChatEventRepository,
) {

  companion object {
    /**
     * The fixed id lets later calls find and remove the same indicator event.
     */
    const val HELP_BOT_IS_TYPING_EVENT_ID = "HELP_BOT_IS_TYPING_EVENT_ID"
  }

  private suspend fun sendHelpBotTypingEvent() {
    chatEventRepository.storeEvent(buildHelpBotTypingEvent(), ChatEventStatus.LOCAL_ONLY)
  }

  private suspend fun deleteHelpBotTypingEvent() {
    chatEventRepository.deleteEvent(HELP_BOT_IS_TYPING_EVENT_ID)
  }

  private fun buildHelpBotTypingEvent(): ChatEventApi {
    return ChatEventApi(
      id = HELP_BOT_IS_TYPING_EVENT_ID,
      type = ChatEventType.isTypingMessage,
      body = "",
      author = DefaultUsers.SYSTEM_AUTHOR_API,
    )
  }

  suspend fun updateHelpBotTyping(isTyping: Boolean) {
    if (isTyping) {
      // Because of the existence check, repeated true calls store the event only once; false
      // deletes by the fixed id without checking first.
      if (!chatEventRepository.hasEvent(HELP_BOT_IS_TYPING_EVENT_ID)) sendHelpBotTypingEvent()
    } else {
      deleteHelpBotTypingEvent()
    }
  }
}
