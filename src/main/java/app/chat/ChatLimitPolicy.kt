/*
 * Caps media in a chat by counting media events that were sent or received and did not come from
 * unfurling, then comparing that count against a fixed maximum.
 */
package app.chat

import app.chat.events.ChatEvent
import app.chat.events.ChatMediaUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus

internal class ChatLimitPolicy {

  companion object {
    private const val MAX_NUMBER_OF_MEDIA_ITEMS_ALLOWED_IN_CHAT = 20
  }

  sealed class ChatLimitStatus {
    object UnderLimit : ChatLimitStatus()
    object LimitReached : ChatLimitStatus()
  }

  private fun countQualifyingEvents(chatEvents: List<ChatEvent?>): Int {
    return chatEvents.filterIsInstance<ChatMediaUi>()
      .filter {
        (it.status == ChatEventStatus.RECEIVED || it.status == ChatEventStatus.SENT) && !it.isFromUnfurling
      }
      .count()
  }

  fun evaluateChatLimit(chatEvents: List<ChatEvent?>): ChatLimitStatus {
    val numberOfMediaEvents = countQualifyingEvents(chatEvents)
    // The bound is inclusive, so 19 qualifying items stay UnderLimit and the 20th gives
    // LimitReached; null and non-media entries never count.
    return if (numberOfMediaEvents >= MAX_NUMBER_OF_MEDIA_ITEMS_ALLOWED_IN_CHAT) {
      ChatLimitStatus.LimitReached
    } else {
      ChatLimitStatus.UnderLimit
    }
  }
}
