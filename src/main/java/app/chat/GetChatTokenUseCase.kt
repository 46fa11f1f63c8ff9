/*
 * Fetches a chat token: a named one for users with an email, using an empty name when none is
 * stored, otherwise an anonymous one.
 */
package app.chat

import com.melvinia.beacon.BeaconDatastore
import beacon.api.ApiClient

internal class GetChatTokenUseCase(
  private val beaconApiClient: ApiClient,
  private val beaconDatastore: BeaconDatastore
) {

  suspend fun getChatToken(): String {
    return if (beaconDatastore.userHasEmail()) {
      val userName = beaconDatastore.name ?: ""
      beaconApiClient.getChatToken(userName)
    } else {
      beaconApiClient.getAnonymousChatToken()
    }
  }
}
