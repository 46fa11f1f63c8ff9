/*
 * Sends the customer's typing state over the presence channel, doing nothing when presence
 * channels are not ready, so calls made before then are dropped.
 */
package app.chat

import chat.ChatRepository
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal class TypingIndicatorSender(
  private val chatRepository: ChatRepository,
  private val pusherService: PusherService,
) {

  suspend fun sendTypingIndicator(isTyping: Boolean) {
    if (pusherService.isPresenceChannelsReady()) {
      val userApi: UserApi = chatRepository.getCustomerApi()
      pusherService.sendUserTyping(userApi, isTyping)
    }
  }
}
