/*
 * Decides whether a chat can start: false if chat is disabled in the overridden config, if no
 * agents come back, or if fetching them throws.
 */
package app.chat

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient

internal class ChatAgentAvailabilityUseCase(
  private val datastore: BeaconDatastore,
  private val chatApiClient: ChatApiClient,
) {
  suspend fun hasAvailableAgents(): Boolean {
    val chatEnabled = datastore.configWithOverrides.messaging.chatEnabled
    if (!chatEnabled) return false
    return try {
      chatApiClient.getAvailableAgents().isNotEmpty()
    } catch (_: Throwable) {
      false
    }
  }
}
